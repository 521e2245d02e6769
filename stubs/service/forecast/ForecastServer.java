// Stand-in for the forecast service the app asks, which can't be had here: a small HTTP server on
// this machine. Each answer is built from the request and a data file of cities, one line a day from
// today on (city,maxtemp_c,condition); it also serves the condition icons it names from icons/.
package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForecastServer
{
	public static final Path HOME = Paths.get("stubs/service/forecast");
	private final Map<String, List<String[]>> cities = new HashMap<>();
	private final HttpServer server;

	public ForecastServer(Path data) throws IOException
	{
		for (String line : Files.readAllLines(data))
		{
			String[] day = line.split(",");
			if (day.length == 3)
				cities.computeIfAbsent(day[0], c -> new ArrayList<>()).add(day);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/v1/forecast.json", this::forecast);
		server.createContext("/icons/", this::icon);
		server.start();
	}
	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/v1/forecast.json";
	}
	public void stop()
	{
		server.stop(0);
	}
	private void forecast(HttpExchange ex) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		for (String pair : ex.getRequestURI().getRawQuery().split("&"))
		{
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		// The city is matched by its exact name and every parameter but q and days is ignored. The
		// real service, by contrast, rejects a request without a valid key and resolves looser
		// location queries.
		List<String[]> days = cities.get(query.get("q"));
		if (days == null)
		{
			send(ex, 400, "{\"error\":{\"code\":1006,\"message\":\"No matching location found.\"}}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		// Each day carries only date_epoch, maxtemp_c and an icon path, with no location or
		// current block, far less than the real service returns.
		StringBuilder json = new StringBuilder("{\"forecast\":{\"forecastday\":[");
		int n = Math.min(Integer.parseInt(query.get("days")), days.size());
		LocalDate today = LocalDate.now();
		for (int i = 0; i < n; i++)
		{
			long epoch = today.plusDays(i).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			json.append(i == 0 ? "" : ",").append("{\"date_epoch\":").append(epoch)
				.append(",\"day\":{\"maxtemp_c\":").append(days.get(i)[1])
				.append(",\"condition\":{\"icon\":\"//").append(host).append("/icons/").append(days.get(i)[2]).append(".png\"}}}");
		}
		send(ex, 200, json.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
	}
	private void icon(HttpExchange ex) throws IOException
	{
		Path file = HOME.resolve("icons").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName());
		if (Files.isRegularFile(file))
			send(ex, 200, Files.readAllBytes(file));
		else
			send(ex, 404, new byte[0]);
	}
	private static void send(HttpExchange ex, int status, byte[] body) throws IOException
	{
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}
}
