// Stand-in for the vendor's web servers (www.vendor.example and feedback.example), which can't be
// had here. stubs/hosts points both names at 127.0.0.1; this server listens on 127.0.0.1:80 and
// serves, relative to the working directory (the project root):
//   GET /moreapps/...      the more-apps list stubs/vendor/moreapps.txt (text/plain, UTF-8)
//   GET /appicons/<name>   the icon stubs/vendor/appicons/<name> (image/png), 404 if absent
//   /bugcounter...         200, the request URI kept for bugcounterRequests()
// The server and its list of requests are kept in the JVM's system properties, so a second copy
// of this class (Robolectric loads one per sandbox) finds the server already running and shares
// the list.
package ch.garmevio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class VendorServer
{
	private static final String SERVER_KEY = "ch.garmevio.stubs.VendorServer.server";
	private static final String REQUESTS_KEY = "ch.garmevio.stubs.VendorServer.bugcounterRequests";

	private static final String MORE_APPS_FILE = "stubs/vendor/moreapps.txt";
	private static final String APP_ICONS_DIR = "stubs/vendor/appicons";

	public static synchronized void start()
	{
		Properties props = System.getProperties();
		synchronized (props)
		{
			if (props.get(SERVER_KEY) != null)
			{
				return;
			}
			try
			{
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				server.createContext("/", new VendorHandler(requests()));
				server.start();
				props.put(SERVER_KEY, server);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Vendor server cannot listen on 127.0.0.1:80", e);
			}
		}
	}

	/** Stops the server, as when the vendor hosts can't be reached; start() starts it again. */
	public static synchronized void stop()
	{
		Properties props = System.getProperties();
		synchronized (props)
		{
			Object server = props.remove(SERVER_KEY);
			if (server != null)
			{
				((HttpServer) server).stop(0);
			}
		}
	}

	/** The request URIs /bugcounter got, oldest first. */
	public static List<String> bugcounterRequests()
	{
		List<String> requests = requests();
		synchronized (requests)
		{
			return new ArrayList<String>(requests);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String> requests()
	{
		Properties props = System.getProperties();
		synchronized (props)
		{
			Object list = props.get(REQUESTS_KEY);
			if (list == null)
			{
				list = Collections.synchronizedList(new ArrayList<String>());
				props.put(REQUESTS_KEY, list);
			}
			return (List<String>) list;
		}
	}

	private static class VendorHandler implements HttpHandler
	{
		private final List<String> mRequests;

		VendorHandler(List<String> requests)
		{
			mRequests = requests;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException
		{
			try
			{
				String path = exchange.getRequestURI().getPath();
				String method = exchange.getRequestMethod();
				if (path.startsWith("/bugcounter"))
				{
					mRequests.add(exchange.getRequestURI().toString());
					send(exchange, 200, "text/plain; charset=utf-8", "OK".getBytes("UTF-8"));
				}
				else if ("GET".equals(method) && path.startsWith("/moreapps/"))
				{
					sendFile(exchange, new File(MORE_APPS_FILE), "text/plain; charset=utf-8");
				}
				else if ("GET".equals(method) && path.startsWith("/appicons/"))
				{
					String name = path.substring("/appicons/".length());
					if (name.isEmpty() || name.contains("/") || name.contains(".."))
					{
						sendNotFound(exchange);
					}
					else
					{
						sendFile(exchange, new File(APP_ICONS_DIR, name), "image/png");
					}
				}
				else
				{
					sendNotFound(exchange);
				}
			}
			finally
			{
				exchange.close();
			}
		}

		private static void sendFile(HttpExchange exchange, File file, String contentType) throws IOException
		{
			if (!file.isFile())
			{
				sendNotFound(exchange);
				return;
			}
			send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
		}

		private static void sendNotFound(HttpExchange exchange) throws IOException
		{
			send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes("UTF-8"));
		}

		private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
		{
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
