/*
 * Stand-in for the city's transit-information server, which can't be had. One program on 127.0.0.1
 * that answers every host by path (the app reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort):
 *  - Hessian services over com.sun.net.httpserver (reply form: see hessian()): GjcxService (this
 *    class) at /Kljtxxfww_1_0_v/hessian/gjcxServiceOpenAPI and .../gjcxService, and the user
 *    services (UserService) at their paths;
 *  - /upload/app/<file>: the published offline data in <dir>/upload/app (version.txt, dmb.db3,
 *    buscollection.txt, bustransfer.txt), the sample network of the app's res/raw.
 * Lines and stops come from its dmb.db3, trips from the project's busTransferAPI over its two text
 * files, live buses from <dir>/buses.txt, which stands for the buses' position reports.
 * Start: mvn -q compile exec:java -Dexec.mainClass=transitserver.TransitServer -Dexec.arguments=PORT[,DIR]
 * (DIR defaults to stubs/transitserver/data).
 */
package transitserver;

import com.alrenia.busTransferAPI;
import com.alrenia.commons.RangeUtil;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.server.HessianSkeleton;
import com.fendavik.hfbussecond.hessianserver.GjMessageService;
import com.fendavik.hfbussecond.hessianserver.GjcxService;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TransitServer implements GjcxService {

	static final String HESSIAN = "/Kljtxxfww_1_0_v/hessian/";

	record Stop(String id, String name, double jd, double wd) {}

	record Dir(String id, String type, String name, String early, String late, String points, List<Stop> stops) {}

	record Bus(Dir dir, int at) {}

	/** The server's output; the SMS gateway writes here. */
	public PrintStream out = System.out;
	final File dir;
	final Map<String, Stop> stations = new HashMap<>();
	/** Every line direction by its line id, ordered by line name and direction. */
	final Map<String, Dir> dirs = new LinkedHashMap<>();
	final busTransferAPI transfer = new busTransferAPI();
	private HttpServer http;

	TransitServer(File dir) throws SQLException {
		this.dir = dir;
		File data = new File(dir, "upload/app");
		try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + new File(data, "dmb.db3"), new Properties());
				Statement s = c.createStatement()) {
			ResultSet r = s.executeQuery("select stationid, stationname, jd, wd from gjcx_bus_station");
			while (r.next()) {
				stations.put(r.getString(1), new Stop(r.getString(1), r.getString(2), r.getDouble(3), r.getDouble(4)));
			}
			r = s.executeQuery("select lineid, linetype, linename, sbcsj, mbcsj, line from gjcx_bus_line order by linename, linetype");
			while (r.next()) {
				dirs.put(r.getString(1), new Dir(r.getString(1), r.getString(2), r.getString(3), r.getString(4),
						r.getString(5), r.getString(6), new ArrayList<>()));
			}
			r = s.executeQuery("select lineid, stationid from gjcx_line_station order by lineid, position");
			while (r.next()) {
				dirs.get(r.getString(1)).stops().add(stations.get(r.getString(2)));
			}
		}
		transfer.busTransferInit(200.0, data.getPath() + File.separator);
	}

	public static void main(String[] args) throws Exception {
		TransitServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/transitserver/data");
		System.out.println("Transit stand-in listening on 127.0.0.1:" + s.port() + ", data in " + s.dir);
	}

	/** Starts a server on 127.0.0.1 (port 0 takes a free one) over the data folder dir. */
	public static TransitServer start(int port, String dir) throws Exception {
		TransitServer s = new TransitServer(new File(dir));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext(HESSIAN + "gjcxServiceOpenAPI", hessian(s, GjcxService.class));
		s.http.createContext(HESSIAN + "gjcxService", hessian(s, GjcxService.class));
		UserService users = new UserService(s);
		for (String path : new String[] { HESSIAN + "userManagerService", HESSIAN + "busTUserFavoriteOpenAPI",
				HESSIAN + "gjnoticeServiceOpenAPI", HESSIAN + "gjmessageServiceOpenAPI", "/hessian/smsServiceOpenAPI" }) {
			s.http.createContext(path, hessian(users, UserManagerService.class));
		}
		s.http.createContext(HESSIAN + "gjpjServiceOpenAPI", hessian(users, GjMessageService.class));
		s.http.createContext("/upload/app/", s::file);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Answers the app's version 1 calls ('c' 1 0) under a version 1 reply header ('r' 1 0). The app's
	 * Hessian client (Caucho 4.0.66 with setHessian2Reply(false)) reads what follows that header with
	 * its Hessian 2 reader, so the value is written in Hessian 2; faults keep their Hessian 2 form.
	 */
	private static HttpHandler hessian(Object service, Class<?> api) {
		HessianSkeleton skeleton = new HessianSkeleton(service, api);
		return ex -> {
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			Hessian2Output out = new Hessian2Output(reply) {
				@Override
				public void startReply() {
					reply.write('r');
					reply.write(1);
					reply.write(0);
				}
			};
			try {
				skeleton.invoke(new HessianInput(ex.getRequestBody()), out);
			} catch (Exception e) {
				throw new IOException(e);
			}
			send(ex, 200, reply.toByteArray());
		};
	}

	private void file(HttpExchange ex) throws IOException {
		File f = new File(dir, ex.getRequestURI().getPath());
		if (f.isFile()) {
			send(ex, 200, Files.readAllBytes(f.toPath()));
		} else {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	static HashMap<String, Object> row(Object... keysAndValues) {
		HashMap<String, Object> m = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** The directions of a line, up first. */
	List<Dir> directions(String lineName) {
		return dirs.values().stream().filter(d -> d.name().equals(lineName)).toList();
	}

	/** The buses as the reports file places them now. */
	List<Bus> buses() {
		List<Bus> list = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(new File(dir, "buses.txt").toPath())) {
				String[] f = line.trim().split("\\s+");
				if (line.startsWith("#") || f.length < 3) {
					continue;
				}
				for (Dir d : directions(f[0])) {
					int at = Integer.parseInt(f[2]) - 1;
					if (d.type().equals(f[1]) && at >= 0 && at < d.stops().size()) {
						list.add(new Bus(d, at));
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return list;
	}

	/** Stops from the nearest bus coming to stop k of d to that stop, or -1 when none is coming. */
	static int stopsBefore(List<Bus> buses, Dir d, int k) {
		int best = -1;
		for (Bus b : buses) {
			if (b.dir() == d && b.at() <= k && (best < 0 || k - b.at() < best)) {
				best = k - b.at();
			}
		}
		return best;
	}

	/** Stops from the nearest bus coming to the stop stationId of d, or -1 when none is coming. */
	static int stopsBefore(List<Bus> buses, Dir d, String stationId) {
		int best = -1;
		for (int i = 0; i < d.stops().size(); i++) {
			int n = d.stops().get(i).id().equals(stationId) ? stopsBefore(buses, d, i) : -1;
			if (n >= 0 && (best < 0 || n < best)) {
				best = n;
			}
		}
		return best;
	}

	private static HashMap<String, Object> live(Dir d, List<Bus> buses) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		for (Bus b : buses) {
			if (b.dir() == d) {
				Stop s = d.stops().get(b.at());
				list.add(row("JD", String.valueOf(s.jd()), "WD", String.valueOf(s.wd()), "STATIONNAME", s.name()));
			}
		}
		return row("havebus", !list.isEmpty(), "buslist", list);
	}

	/** One direction as LineDal.getLine builds it, with its live buses. */
	private static HashMap<String, Object> direction(Dir d, List<Bus> buses) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		for (int i = 0; i < d.stops().size(); i++) {
			Stop s = d.stops().get(i);
			list.add(row("LINEID", d.id(), "STATIONID", s.id(), "POSITION", String.valueOf(i + 1), "STATIONNAME", s.name(),
					"JD", String.valueOf(s.jd()), "WD", String.valueOf(s.wd())));
		}
		HashMap<String, Object> m = live(d, buses);
		m.put("list", list);
		m.put("linepoint", d.points());
		m.put("earlytime", d.early());
		m.put("latetime", d.late());
		return m;
	}

	private HashMap<String, Object> lineDetail(String lineName) {
		List<Dir> ds = directions(lineName);
		List<Bus> buses = buses();
		HashMap<String, Object> m = row("status", 100);
		if (ds.size() > 0) {
			m.put("upstream", direction(ds.get(0), buses));
		}
		if (ds.size() > 1) {
			m.put("downstream", direction(ds.get(1), buses));
		}
		return m;
	}

	@Override
	public Map findlBuslineDetailMapFun(String meid, String hostname, String accessKey, String url, String lineName) {
		return lineDetail(lineName);
	}

	@Override
	public Map getBuslineDetail(String lineName) {
		return lineDetail(lineName);
	}

	@Override
	public Map findBusInfoMap(String hostname, String accessKey, String url, String lineName) {
		List<Dir> ds = directions(lineName);
		List<Bus> buses = buses();
		return row("status", 100, "up", live(ds.size() > 0 ? ds.get(0) : null, buses),
				"down", live(ds.size() > 1 ? ds.get(1) : null, buses));
	}

	/** The point comes in the device's frame; the app shifts it the same way before a trip query. */
	@Override
	public Map findNearbyLineMap(String hostname, String accessKey, String url, String lng, String lat, String radius) {
		double jd = Double.parseDouble(lng) - 0.00556;
		double wd = Double.parseDouble(lat) + 0.00198;
		Map<String, Double> near = new HashMap<>();
		for (Dir d : dirs.values()) {
			for (Stop s : d.stops()) {
				double m = RangeUtil.calculateDistance(jd, wd, s.jd(), s.wd());
				if (m <= Double.parseDouble(radius)) {
					near.merge(d.name(), m, Math::min);
				}
			}
		}
		List<String> names = new ArrayList<>(near.keySet());
		names.sort(Comparator.comparing((String n) -> near.get(n)).thenComparing(n -> n));
		List<Bus> buses = buses();
		ArrayList<Object> up = new ArrayList<>();
		ArrayList<Object> down = new ArrayList<>();
		for (String name : names) {
			List<Dir> ds = directions(name);
			up.add(nearby(ds.get(0), jd, wd, buses));
			down.add(ds.size() > 1 ? nearby(ds.get(1), jd, wd, buses) : null);
		}
		HashMap<String, Object> m = row("status", 100);
		if (!names.isEmpty()) {
			m.put("list", new ArrayList<Object>(List.of(row("uplist", up, "downlist", down))));
		}
		return m;
	}

	private static HashMap<String, Object> nearby(Dir d, double jd, double wd, List<Bus> buses) {
		List<Stop> stops = d.stops();
		int k = 0;
		for (int i = 1; i < stops.size(); i++) {
			if (RangeUtil.calculateDistance(jd, wd, stops.get(i).jd(), stops.get(i).wd())
					< RangeUtil.calculateDistance(jd, wd, stops.get(k).jd(), stops.get(k).wd())) {
				k = i;
			}
		}
		int n = stopsBefore(buses, d, k);
		return row("line_name", d.name(), "recent_statione_name", stops.get(k).name(),
				"differ_statione", n < 0 ? "" : String.valueOf(n),
				"end_statione_name", stops.get(stops.size() - 1).name(), "havebus", n >= 0);
	}

	@Override
	public Map findBusTransferFun(String meid, String hostname, String accessKey, String url,
			double qdjd, double qdwd, double zdjd, double zdwd, double maxDistance) {
		List plans = transfer.getBusTransfer(qdjd, qdwd, zdjd, zdwd, maxDistance);
		HashMap<String, Object> m = row("status", 100);
		if (!plans.isEmpty()) {
			m.put("list", plans);
		}
		return m;
	}

	/** The engine names a line by its up id, so every direction of the line counts. */
	@Override
	public Map findNearestBusMap(String hostname, String accessKey, String url, String lineId, String stationId) {
		Dir given = dirs.get(lineId);
		List<Bus> buses = buses();
		int best = -1;
		for (Dir d : given == null ? List.<Dir>of() : directions(given.name())) {
			int n = stopsBefore(buses, d, stationId);
			if (n >= 0 && (best < 0 || n < best)) {
				best = n;
			}
		}
		HashMap<String, Object> m = row("status", 100);
		if (best >= 0) {
			m.put("list", row("betlength", best));
		}
		return m;
	}

	@Override
	public Map findBuslineByStationMapFun(String meid, String hostname, String accessKey, String url, String stationName) {
		LinkedHashSet<String> names = new LinkedHashSet<>();
		for (Dir d : dirs.values()) {
			for (Stop s : d.stops()) {
				if (s.name().equals(stationName)) {
					names.add(d.name());
				}
			}
		}
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		for (String name : names) {
			list.add(row("LINENAME", name));
		}
		return row("status", 100, "list", list);
	}
}
