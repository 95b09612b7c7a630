// Stand-in for the game's remote servers: files, the newsletter sign-up and Twitter's OAuth and status calls.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer
{
	private static final AtomicLong mStatusId = new AtomicLong();

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/** Serves folder on localhost:port (0 picks a free port: getAddress().getPort()). */
	public static HttpServer start(int port, File folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange ->
		{
			try
			{
				handle(exchange, folder);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File folder) throws IOException
	{
		// A proxy's request names a whole url; its path is what counts.
		String path = exchange.getRequestURI().getPath();
		String request = exchange.getRequestMethod() + " " + path;
		System.out.println(request);
		Map<String, String> form = new HashMap<String, String>();
		// Parameters are read only from the body, so a status sent in the query string comes back
		// empty; Twitter reads either.
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			String[] parts = pair.split("=", 2);
			if (parts.length == 2)
				form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
		}
		String token = "oauth_token=" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID();
		switch (request)
		{
			case "POST /subscribe":
				String email = form.get("email");
				if (email == null || email.isEmpty())
				{
					answer(exchange, 400, "no email");
					return;
				}
				Files.writeString(new File(folder, "subscribers.txt").toPath(), form.getOrDefault("name", "") + " " + email + "\n",
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				answer(exchange, 200, "subscribed");
				return;
			// Fresh random tokens come back whatever the Authorization header holds, unlike
			// Twitter, which refuses a request that is unsigned or badly signed.
			case "POST /oauth/request_token":
				answer(exchange, 200, token + "&oauth_callback_confirmed=true");
				return;
			case "POST /oauth/access_token":
				answer(exchange, 200, token + "&user_id=1&screen_name=player");
				return;
			case "POST /1.1/statuses/update.json":
				// Status ids count up from 1 for each run of the server, and the author is always
				// user 1.
				String date = "\"created_at\":\"" + new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()) + "\"";
				answer(exchange, 200, "{\"id\":" + mStatusId.incrementAndGet() + ",\"text\":" + quote(form.getOrDefault("status", "")) + "," + date
						+ ",\"user\":{\"id\":1,\"screen_name\":\"player\",\"name\":\"player\"," + date + "}}");
				return;
		}
		File file = new File(folder, path);
		if (request.startsWith("GET ") && file.isFile())
			answer(exchange, 200, Files.readAllBytes(file.toPath()));
		else
			answer(exchange, 404, "not found");
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException
	{
		answer(exchange, code, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}

	// A JSON string literal.
	private static String quote(String text)
	{
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray())
			out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return out.append('"').toString();
	}
}
