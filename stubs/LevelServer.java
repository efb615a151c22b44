// Stand-in for the game's level server (www.levelserver.example): a small HTTP server that keeps
// uploaded levels in memory and answers the app's client (ScreenCustom, ScreenGame.rateLevel) as
// it sends and reads, on port 80. Start: java stubs/LevelServer.java
// Level ids start at 2: the app keeps 0 for unverified and 1 for verified where it stores an uploaded level's id.

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LevelServer {
	static final int LIMIT = 6;
	static final int FIRST_ID = 2;
	static final List<byte[]> levels = new ArrayList<>();
	// per level: number of ratings, sum of ratings, sum of difficulties
	static final List<int[]> ratings = new ArrayList<>();
	static final Map<String, Set<Integer>> downloads = new HashMap<>();

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(80);
		while (true) {
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(10000);
				InputStream in = new BufferedInputStream(socket.getInputStream());
				String[] request = line(in).split(" ");
				if (request.length < 2) continue; // connected and closed without a request
				int length = 0;
				String boundary = "";
				for (String h = line(in); !h.isEmpty(); h = line(in)) {
					String name = h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase();
					if (name.equals("content-length")) length = Integer.parseInt(h.substring(15).trim());
					if (name.equals("content-type") && h.contains("boundary=")) {
						boundary = h.substring(h.indexOf("boundary=") + 9).replace("\"", "").trim();
					}
				}
				byte[] body = in.readNBytes(length);
				socket.getOutputStream().write(answer(request[0], request[1], body, boundary));
			} catch (Exception e) {
				System.err.println(e);
			}
		}
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
			if (b != '\r') line.write(b);
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	static byte[] answer(String method, String target, byte[] body, String boundary) {
		String path = target.split("\\?")[0];
		Map<String, String> q = new HashMap<>();
		if (target.contains("?")) {
			for (String p : target.substring(target.indexOf('?') + 1).split("&")) {
				String[] kv = p.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		try {
			if (method.equals("POST") && path.equals("/energy/uploadlevel.php")) {
				String s = new String(body, StandardCharsets.ISO_8859_1);
				int part = s.indexOf("name=\"level\"");
				int start = s.indexOf("\r\n\r\n", part) + 4;
				int end = s.indexOf("\r\n--" + boundary, start);
				if (part < 0 || start < 4 || end < 0) return response("400 Bad Request", "");
				levels.add(s.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
				ratings.add(new int[3]);
				return response("200 OK", "LEVELID:\n" + (levels.size() - 1 + FIRST_ID) + "\n");
			}
			if (path.equals("/energy/listlevels.php")) {
				String sort = q.getOrDefault("sort", "sort_by_id");
				int key = List.of("sort_by_id", "sort_by_no_of_ratings", "sort_by_rating", "sort_by_difficulty")
						.indexOf(sort.replaceFirst("^r_", ""));
				if (key < 0) return response("400 Bad Request", "");
				List<int[]> list = new ArrayList<>();
				for (int i = 0; i < levels.size(); i++) {
					int[] r = ratings.get(i);
					int n = Math.max(1, r[0]);
					list.add(new int[] {i + FIRST_ID, r[0], r[1] / n, r[2] / n});
				}
				Comparator<int[]> order = Comparator.comparingInt(l -> l[key]);
				list.sort(sort.startsWith("r_") ? order.reversed() : order);
				StringBuilder text = new StringBuilder("LEVELS:\n");
				for (int[] l : list) text.append(l[0] + "_" + l[1] + "_" + l[2] + "_" + l[3] + "\n");
				return response("200 OK", text + "EOF\n");
			}
			int id = Integer.parseInt(q.get("name"));
			if (id < FIRST_ID || id - FIRST_ID >= levels.size()) return response("404 Not Found", "");
			if (path.equals("/energy/downloadlevel.php")) {
				Set<Integer> got = downloads.computeIfAbsent(q.get("uid"), k -> new HashSet<>());
				if (!got.contains(id) && got.size() >= LIMIT) return response("204 No Content", "LIMIT:\n" + LIMIT + "\n");
				got.add(id);
				return response("200 OK", "LEVEL:\n", levels.get(id - FIRST_ID));
			}
			if (path.equals("/energy/ratelevel.php")) {
				int rtg = Integer.parseInt(q.get("rtg"));
				int dfc = Integer.parseInt(q.get("dfc"));
				if (rtg < 0 || rtg > 3000 || dfc < 0 || dfc > 3000) return response("400 Bad Request", "");
				int[] r = ratings.get(id - FIRST_ID);
				r[0]++;
				r[1] += rtg;
				r[2] += dfc;
				return response("200 OK", "");
			}
		} catch (NumberFormatException e) {
			return response("400 Bad Request", "");
		}
		return response("404 Not Found", "");
	}

	static byte[] response(String status, String text, byte... data) {
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.writeBytes(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: "
				+ (t.length + data.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		all.writeBytes(t);
		all.writeBytes(data);
		return all.toByteArray();
	}
}
