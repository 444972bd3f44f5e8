/*
 * Builds each connection's pipeline: requests are decoded, gathered into one full request and
 * passed to an inline handler. The handler checks the URI, turns a POST form body into a
 * name-to-value map for NettyHttpDoAction, answers GET with a status line and the current time,
 * and answers any other method with an empty body. Every reply goes through writeCusResponse,
 * which always sends 200 OK and then closes the connection, so each connection carries one
 * request.
 */
package com.pelraro.gateway.sdk.ogt;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;
import com.pelraro.gateway.sdk.main.ReceiveCallBack;
import com.pelraro.gateway.sdk.main.SdkConfiguration;
import com.pelraro.gateway.sdk.main.SdkReceiver;
import com.pelraro.gateway.sdk.util.ThreadSafeDateUtil;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.handler.codec.http.multipart.MemoryAttribute;
import io.netty.util.CharsetUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: http服务配置类
 */
public class HttpServerInitializer extends ChannelInitializer<Channel> {
    private static final Logger log = LoggerFactory.getLogger(HttpServerInitializer.class);
    // 回调对象
    private ReceiveCallBack callback;
    // 配置对象
    private SdkConfiguration settings;
    // 接收者（GatewaySdk.init创建）
    private SdkReceiver receiver;
    // URI
    private final String uri = "gwsdk";

    public HttpServerInitializer(SdkConfiguration configuration, ReceiveCallBack callback, SdkReceiver receiver) {
        super();
        this.receiver = receiver;
        this.callback = callback;
        this.settings = configuration;
    }

    @Override
    protected void initChannel(Channel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();
        // 解码
        pipeline.addLast("codec", new HttpServerCodec());
        // 将同一个http请求或响应的多个消息对象变成一个 fullHttpRequest完整的消息对象
        // HttpObjectAggregator的作用是将HTTP消息的多个部分合成一条完整的HTTP消息,
        // 参数是聚合字节的最大长度,512 * 1024:表示512KB
        pipeline.addLast("decode", new HttpObjectAggregator(512 * 1024));
        pipeline.addLast(new SimpleChannelInboundHandler<FullHttpRequest>() {
            @Override
            protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception {
                log.info("===================接收HTTP请求处理,校验URI===================");
                log.info("===================URI:" + req.uri());
                // On a failed check the client still gets an empty 200 reply and the connection is
                // closed. The exception thrown afterwards goes to the pipeline's exception
                // handling, not to the client.
                if (req.uri().contains(uri) == false) {
                    writeCusResponse(ctx, req, "");
                    throw new GatewaySdkException(ERRORS.URI_CHECK_FAILED.value(), "URI校验未通过");
                }
                log.info("===================URI校验通过===================");
                if (HttpMethod.POST == req.method()) {
                    // The false argument keeps decoded form fields in memory, which the cast to
                    // MemoryAttribute below relies on.
                    HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
                    List<InterfaceHttpData> postData = decoder.getBodyHttpDatas();
                    Map<String, String> map = new HashMap<>();
                    for (InterfaceHttpData data : postData) {
                        // 表单字段按内存属性读取
                        MemoryAttribute attribute = (MemoryAttribute) data;
                        // A repeated field name keeps only its last value, because HashMap.put
                        // replaces the earlier entry.
                        map.put(attribute.getName(), attribute.getValue());
                    }
                    // Frees the decoder once the values have been copied into the map as plain
                    // strings, so the map stays usable.
                    decoder.destroy();
                    // 业务处理
                    NettyHttpDoAction action = new NettyHttpDoAction(settings, callback, receiver);
                    // doAction catches its own exceptions and returns an empty string, so a failed
                    // action still gives a 200 reply with an empty body.
                    String respStr = action.doAction(map);
                    // 返回resp
                    writeCusResponse(ctx, req, respStr);
                } else if (HttpMethod.GET == req.method()) {
                    String resp = "I'm OK! " + ThreadSafeDateUtil.formatAny("yyyy-MM-dd HH:mm:ss", new Date());
                    writeCusResponse(ctx, req, resp);
                } else {
                    writeCusResponse(ctx, req, "");
                }

            }
        });

    }

    /**
     * The status is OK for every content, including the empty bodies used for rejections. The
     * Content-Type is fixed as HTML in UTF-8 whatever the content holds.
     */
    private void writeCusResponse(ChannelHandlerContext ctx, FullHttpRequest fullHttpRequest, String content) {
        //创建http响应
        FullHttpResponse response = new DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1,
                HttpResponseStatus.OK,
                Unpooled.copiedBuffer(content, CharsetUtil.UTF_8));


        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html; charset=UTF-8");
        // write only queues the response; it goes out with the flush of the empty buffer that
        // follows, and that flush's completion closes the channel.
        ctx.write(response);
        //flush后关闭连接
        ctx.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
    }


}
