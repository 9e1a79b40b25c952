/*
 * Stand-in for the config service, on this machine only: serves <appkey>.json from a folder
 * (404 for an unknown key) and prints each event report that it gets.
 * Run: java stubs/ConfigServer.java [port, 8080] [folder, stubs/configs]
 */
package com.obtabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigServer {
   public final HttpServer server;
   public final List<String> events = new CopyOnWriteArrayList<>();

   public ConfigServer(int port, Path folder) throws IOException {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/config", exchange -> {
         String query = exchange.getRequestURI().getQuery();
         String appKey = query.replaceAll(".*\\bappkey=([^&]*).*", "$1");
         Path file = folder.resolve(appKey + ".json");
         System.out.println("config " + query);
         boolean known = Files.isRegularFile(file);
         reply(exchange, known ? 200 : 404, known ? Files.readAllBytes(file) : new byte[0]);
      });
      server.createContext("/event", exchange -> {
         String query = exchange.getRequestURI().getQuery();
         System.out.println("event " + query);
         events.add(query);
         reply(exchange, 200, new byte[0]);
      });
      server.start();
   }

   private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
      exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
   }

   public static void main(String[] args) throws IOException {
      ConfigServer config = new ConfigServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get(args.length > 1 ? args[1] : "stubs/configs"));
      System.out.println("config server on " + config.server.getAddress());
   }
}
