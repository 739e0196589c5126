/*
 * Stand-in for the player-config server, which can't be had here. Run as an HTTP proxy target
 * (http.proxyHost=127.0.0.1, http.proxyPort=PORT), it answers the request for
 * Constants.PLAYER_CONFIG_URL with a config file: by default config.txt beside this file.
 * Usage: java stubs/configserver/ConfigServer.java PORT [CONFIG_FILE]
 */
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {

    public static HttpServer start(int inPort, final Path inConfigFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", inPort), 0);
        server.createContext("/videodownloader/config.txt", exchange -> {
            byte[] config = Files.readAllBytes(inConfigFile);
            exchange.sendResponseHeaders(200, config.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(config);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/configserver/config.txt"));
    }
}
