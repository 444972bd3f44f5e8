/*
 * Runs a Netty HTTP listener on the configured port, and HttpServerInitializer sets up each
 * accepted connection with the callback, receiver and the configuration passed to start. The
 * constructor creates the event loop groups. start binds the port and then blocks the calling
 * thread until the listening channel closes, after which both groups are shut down.
 */
package com.pelraro.gateway.sdk.ogt;

import com.pelraro.gateway.sdk.main.ReceiveCallBack;
import com.pelraro.gateway.sdk.main.SdkConfiguration;
import com.pelraro.gateway.sdk.main.SdkReceiver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.net.InetSocketAddress;

/**
 * @description: httpserver服务
 */
public class HttpServer {


    private EventLoopGroup bossGroup = null;
    private EventLoopGroup workerGroup = null;
    int port;
    /**
     * http接收回调
     */
    ReceiveCallBack recvCallback = null;
    SdkReceiver receiver;

    public HttpServer(ReceiveCallBack recvCallback, int port, SdkReceiver receiver) {
        this.port = port;
        this.receiver = receiver;
        this.recvCallback = recvCallback;
        // One thread in this group accepts connections; the worker group, sized by Netty's
        // default, handles reads and writes on the accepted channels.
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();
    }

    // 启动实例
    public void start(SdkConfiguration configuration) throws Exception {
        ServerBootstrap bootstrap = new ServerBootstrap();
        bootstrap.group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .handler(new LoggingHandler(LogLevel.INFO))
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .childHandler(new HttpServerInitializer(configuration, recvCallback, receiver));
        try {
            // The first sync turns a bind failure, such as a port already in use, into an
            // exception here. The second sync keeps start from returning while the server runs,
            // and the finally block shuts the groups down on either path.
            Channel channel = bootstrap.bind(new InetSocketAddress(port)).sync().channel();
            channel.closeFuture().sync();
        } finally {
            workerGroup.shutdownGracefully();
            bossGroup.shutdownGracefully();
        }
    }


}
