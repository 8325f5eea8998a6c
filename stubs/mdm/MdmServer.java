// Stand-in for the MDM provider's server. Started from the project's root by
// `java stubs/mdm/MdmServer.java PORT`, it answers GET /domaininfo?...&domain=D on 127.0.0.1:PORT
// from stubs/mdm/domains.properties: 200 with the domain's data, 404 for a domain it does not hold.
import com.sun.net.httpserver.HttpServer;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MdmServer {
    public static void main(String[] args) throws Exception {
        Properties domains = new Properties();
        domains.load(new FileReader("stubs/mdm/domains.properties", UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/domaininfo", exchange -> {
            String domain = null;
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                if (pair.startsWith("domain=")) domain = URLDecoder.decode(pair.substring(7), UTF_8);
            }
            String name = domain == null ? null : domains.getProperty(domain);
            byte[] answer = (name == null ? "{}" : "{\"domain\":\"" + domain + "\",\"customerName\":\"" + name + "\"}")
                .getBytes(UTF_8);
            exchange.sendResponseHeaders(name == null ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }
}
