// Stand-in for the game's score server (the real server can't be had), written from the client's protocol
// in src/main/java/unnamed/ScoreService.java. State lives in memory for the run.
// Start: java stubs/ScoreServer.java [port]   (default 8765, loopback only; the JAD's UNITYENTRYPOINT points here)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;

public class ScoreServer {
	static class Entry {
		String user, name, label;
		int score;
	}

	static final Map<String, Entry> best = new HashMap<>();    // user id -> best score
	static final Map<String, String> nicks = new HashMap<>();  // user id -> nickname
	static final Map<String, Integer> ratings = new HashMap<>(); // user id -> last rating
	static final String[] CATALOGUE = { "Garden Snail Race", "Pocket Aquarium", "Owl Night Watch", "Hamster Maze" };

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ScoreServer::handle);
		server.start();
		System.out.println("score server stand-in on http://127.0.0.1:" + port + "/");
	}

	static void handle(HttpExchange ex) throws IOException {
		String op = "?", user = "?", result;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int code = 200;
		try (InputStream body = ex.getRequestBody()) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body.readAllBytes()));
			if (in.readInt() != 90001) throw new IOException("bad magic");
			user = in.readUTF();
			in.readInt(); // device id
			in.readInt(); // game id
			in.readUTF(); // user tag
			in.readInt(); // 0
			in.readInt(); // category
			op = in.readUTF();
			DataOutputStream out = new DataOutputStream(buf);
			out.writeLong(0); // header the client skips: s64, s32, UTF, s32
			out.writeInt(0);
			out.writeUTF("");
			out.writeInt(0);
			result = answer(op, user, in, out);
		} catch (IOException e) {
			code = 400;
			result = "400 " + e;
		}
		System.out.println(op + " user=" + user + " -> " + result);
		byte[] bytes = code == 200 ? buf.toByteArray() : new byte[0];
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	static String answer(String op, String user, DataInputStream in, DataOutputStream out) throws IOException {
		switch (op) {
		case "addHighScore": {
			int score = in.readInt();
			String name = in.readUTF(), flag = in.readUTF();
			Entry e = best.get(user);
			int status = 0;
			if (e == null || score > e.score) {
				e = new Entry();
				e.user = user;
				e.score = score;
				e.name = name.length() > 0 ? name : nicks.getOrDefault(user, user);
				e.label = flag;
				best.put(user, e);
				status = 1;
			}
			String text = (status == 1 ? "New best " : "Best stays ") + e.score + ", rank " + (ranked().indexOf(e) + 1) + " of " + best.size();
			out.writeInt(status);
			out.writeUTF(text);
			return status + " " + text;
		}
		case "getHighScore": {
			in.readInt(); // which (the client always sends 0)
			int count = in.readInt();
			in.readUTF(); // name (the client sends "")
			List<Entry> list = ranked();
			int n = Math.max(0, Math.min(count, list.size()));
			out.writeInt(1);
			out.writeUTF("");
			out.writeInt(0);
			out.writeInt(list.size());
			out.writeInt(0);
			out.writeInt(n);
			for (int i = 0; i < n; i++) {
				Entry e = list.get(i);
				out.writeInt(i + 1);
				out.writeUTF(e.name);
				out.writeInt(e.score);
				out.writeUTF(e.label);
			}
			return "1 " + n + " of " + list.size();
		}
		case "REGISTERUSER": {
			String name = in.readUTF().trim();
			if (in.available() > 0) in.readUTF(); // password (sent for some carriers), not checked
			int status;
			String msg;
			if (name.isEmpty()) {
				status = -40;
				msg = "Please enter a nickname.";
			} else if (nicks.entrySet().stream().anyMatch(n -> !n.getKey().equals(user) && n.getValue().equalsIgnoreCase(name))) {
				status = -41;
				msg = "The nickname " + name + " is taken.";
			} else {
				nicks.put(user, name);
				status = 1;
				msg = "Registered as " + name + ".";
			}
			out.writeInt(status);
			out.writeUTF(msg);
			return status + " " + msg;
		}
		case "LookupUserProp": {
			String prop = in.readUTF();
			String nick = "nickname".equals(prop) ? nicks.get(user) : null;
			out.writeInt(nick != null ? 1 : 0);
			out.writeUTF(nick != null ? nick : "");
			return nick != null ? "1 " + nick : "0 none";
		}
		case "RATEGAME": {
			int rating = in.readInt();
			int status = rating >= 1 && rating <= 10 ? 1 : 0;
			if (status == 1) ratings.put(user, rating);
			out.writeInt(status);
			return status + " rating " + rating;
		}
		case "M7RecommendGame":
			out.writeInt(1);
			out.writeInt(CATALOGUE.length);
			for (String s : CATALOGUE) out.writeUTF(s);
			return "1 " + CATALOGUE.length + " games";
		default:
			throw new IOException("unknown op");
		}
	}

	static List<Entry> ranked() {
		List<Entry> list = new ArrayList<>(best.values());
		list.sort(Comparator.comparingInt((Entry e) -> -e.score).thenComparing(e -> e.user));
		return list;
	}
}
