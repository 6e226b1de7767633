/*
 * Stand-in for the user side of the city's transit-information server, served by TransitServer's
 * program: UserManagerService at .../userManagerService, .../busTUserFavoriteOpenAPI,
 * .../gjnoticeServiceOpenAPI, .../gjmessageServiceOpenAPI and /hessian/smsServiceOpenAPI, and
 * GjMessageService at .../gjpjServiceOpenAPI. Accounts, favourites, reservations, feedback and
 * reviews are kept in memory while it runs; notices come from <dir>/notices.txt; the SMS gateway
 * writes each text with its phone number to the server's output. The interfaces' parameter names
 * are stale: every caller passes its endpoint URL third, so arguments are named here by position
 * as the callers pass them.
 */
package transitserver;

import static transitserver.TransitServer.row;

import com.fendavik.hfbussecond.hessianserver.GjMessageService;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class UserService implements UserManagerService, GjMessageService {

	private final TransitServer network;
	/** name: {password, phone} */
	private final Map<String, String[]> users = new HashMap<>();
	private final Map<String, List<HashMap<String, Object>>> favourites = new HashMap<>();
	private final List<HashMap<String, Object>> reservations = new ArrayList<>();
	/** Reservation id and day of each alert sent. */
	private final Set<String> alerted = new HashSet<>();
	private final List<HashMap<String, Object>> feedback = new ArrayList<>();
	/** Newest first. */
	private final List<HashMap<String, Object>> reviews = new ArrayList<>();
	private long nextId = 1;

	UserService(TransitServer network) {
		this.network = network;
	}

	private static HashMap<String, Object> reply(String key, Object value) {
		return row("status", 100, key, value);
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public Map registerUser(String hostname, String accessKey, String url, String userName, String password, String phone) {
		if (users.containsKey(userName)) {
			return reply("operaStatus", "1");
		}
		users.put(userName, new String[] { password, phone });
		return reply("operaStatus", "0");
	}

	@Override
	public Map loginUser(String hostname, String accessKey, String url, String userName, String password) {
		String[] user = users.get(userName);
		return reply("operaStatus", user != null && user[0].equals(password) ? "0" : "2");
	}

	@Override
	public Map resetUserPassword(String hostname, String accessKey, String url, String userName, String phone, String password) {
		String[] user = users.get(userName);
		if (user == null || !user[1].equals(phone)) {
			return reply("operaStatus", "1");
		}
		user[0] = password;
		return reply("operaStatus", "0");
	}

	@Override
	public void keepConnApp() {
	}

	@Override
	public Map sendSms(String hostname, String accessKey, String url, String phone, String text) {
		if (phone == null || !phone.matches("\\d{11}")) {
			return reply("operastatus", "11");
		}
		network.out.println("SMS to " + phone + ": " + text);
		return reply("operastatus", "00");
	}

	private List<HashMap<String, Object>> favourites(String userName) {
		return favourites.computeIfAbsent(userName, u -> new ArrayList<>());
	}

	@Override
	public Map getBusPoByUserId(String hostname, String accessKey, String url, String userName, int pageNo, int pageSize) {
		return reply("busList", new ArrayList<>(favourites(userName)));
	}

	/** A stop (type "1", named and placed from its id) or a line (type "2"); "2" when already saved. */
	@Override
	public Map saveBusPo(String hostname, String accessKey, String url, String userName, String type, String state,
			Long stationId, Long lineId, String unused1, String unused2, String unused3, String lineName, String jd, String wd) {
		HashMap<String, Object> fav;
		if ("1".equals(type)) {
			TransitServer.Stop stop = stationId == null ? null : network.stations.get(stationId.toString());
			if (stop == null) {
				return reply("operaStatus", "1");
			}
			fav = row("FAV_TYPE", 1, "FAV_STATIONNAME", stop.name(), "JD", stop.jd(), "WD", stop.wd());
		} else {
			fav = row("FAV_TYPE", 2, "FAV_LINENAME", lineName);
		}
		for (HashMap<String, Object> saved : favourites(userName)) {
			if (saved.entrySet().containsAll(fav.entrySet())) {
				return reply("operaStatus", "2");
			}
		}
		fav.put("FAV_ID", nextId++);
		favourites(userName).add(fav);
		return reply("operaStatus", "0");
	}

	/** A trip plan (type "3"), rebuilt from the network by its stops and lines. */
	@Override
	public Map saveBusTranPo(String hostname, String accessKey, String url, String userName, String type, String state,
			String qdjd, String qdwd, String zdjd, String zdwd, String maxDistance, Long startId, Long endId,
			String startName, String endName, String lineIds, String lineNames) {
		List plans = network.transfer.getTransferFavorites(Double.parseDouble(qdjd), Double.parseDouble(qdwd),
				Double.parseDouble(zdjd), Double.parseDouble(zdwd), Double.parseDouble(maxDistance),
				String.valueOf(startId), startName, String.valueOf(endId), endName, lineIds, lineNames);
		favourites(userName).add(row("FAV_ID", nextId++, "FAV_TYPE", 3, "FAV_TRANSFERBEGIN", startName,
				"FAV_TRANSFEREND", endName, "LINEIDS", lineIds, "LINENAMES", lineNames,
				"QD_JD", qdjd, "QD_WD", qdwd, "ZD_JD", zdjd, "ZD_WD", zdwd,
				"gjcxMap", row("status", plans.isEmpty() ? "0" : "1", "list", plans)));
		return reply("operaStatus", "0");
	}

	@Override
	public Map delBusPo(String hostname, String accessKey, String url, Long favId) {
		for (List<HashMap<String, Object>> list : favourites.values()) {
			list.removeIf(fav -> fav.get("FAV_ID").equals(favId));
		}
		return row("status", 100);
	}

	private HashMap<String, Object> reservation(String id) {
		for (HashMap<String, Object> r : reservations) {
			if (r.get("ID").equals(id)) {
				return r;
			}
		}
		return null;
	}

	/** Fills a reservation from the screen's fields: "1" for an unknown line direction, "2" for a duplicate. */
	private String fill(HashMap<String, Object> r, String lineName, String fx, String stationId, String tqtx,
			String[] days, String[] times, String lineId, String stationName, String qy) {
		TransitServer.Dir d = network.dirs.get(lineId);
		if (d == null || times.length == 0) {
			return "1";
		}
		HashMap<String, Object> fields = row("XLMC", lineName, "FX", fx, "CZ", stationId, "SJ", times[0]);
		for (HashMap<String, Object> other : reservations) {
			if (other != r && other.get("USER_ID").equals(r.get("USER_ID")) && other.entrySet().containsAll(fields.entrySet())) {
				return "2";
			}
		}
		r.putAll(fields);
		r.putAll(row("CZMC", stationName, "TQTX", tqtx, "XQ", String.join(";", days), "LINEID", lineId, "QY", qy,
				"XXFX", d.stops().get(0).name() + "-->" + d.stops().get(d.stops().size() - 1).name()));
		return "0";
	}

	@Override
	public Map saveGjcgz(String hostname, String accessKey, String url, String userName, String lineName, String fx,
			String stationId, String tqtx, String[] days, String[] times, String lineId, String stationName, String qy) {
		String[] user = users.get(userName);
		HashMap<String, Object> r = row("ID", String.valueOf(nextId++), "USER_ID", userName, "BDSJ", now(),
				"BDPHONE", user == null ? "" : user[1]);
		String status = fill(r, lineName, fx, stationId, tqtx, days, times, lineId, stationName, qy);
		if ("0".equals(status)) {
			reservations.add(r);
		}
		return reply("operaStatus", status);
	}

	@Override
	public Map updateGjcgz(String hostname, String accessKey, String url, String id, String userName, String lineName,
			String fx, String stationId, String tqtx, String[] days, String[] times, String lineId, String stationName, String qy) {
		HashMap<String, Object> r = reservation(id);
		return reply("operaStatus", r == null ? "1" : fill(r, lineName, fx, stationId, tqtx, days, times, lineId, stationName, qy));
	}

	@Override
	public Map updateGjcgzQy(String hostname, String accessKey, String url, String id, String qy) {
		HashMap<String, Object> r = reservation(id);
		if (r == null) {
			return reply("operaStatus", "1");
		}
		r.put("QY", qy);
		return reply("operaStatus", "0");
	}

	@Override
	public Map delGjcgz(String hostname, String accessKey, String url, String id) {
		return reply("operaStatus", reservations.removeIf(r -> r.get("ID").equals(id)) ? "1" : "0");
	}

	@Override
	public Map getGjcgz(String hostname, String accessKey, String url, String userName, String unused1, String unused2,
			String unused3, String unused4, String unused5) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		for (HashMap<String, Object> r : reservations) {
			if (r.get("USER_ID").equals(userName)) {
				list.add(r);
			}
		}
		return reply("gjcList", list);
	}

	/**
	 * Alerts, once a day each, for the user's enabled reservations of today whose time has come
	 * and whose stop has a bus of its line direction within its number of stops.
	 */
	@Override
	public Map getgetCurrentStationInformation(String hostname, String accessKey, String url, String userName) {
		LocalDateTime now = LocalDateTime.now();
		String today = String.valueOf(now.getDayOfWeek().getValue());
		List<TransitServer.Bus> buses = network.buses();
		ArrayList<HashMap<String, Object>> alerts = new ArrayList<>();
		for (HashMap<String, Object> r : reservations) {
			String key = r.get("ID") + " " + now.toLocalDate();
			if (!r.get("USER_ID").equals(userName) || !"1".equals(r.get("QY")) || alerted.contains(key)
					|| !Arrays.asList(r.get("XQ").toString().split(";")).contains(today)
					|| LocalTime.parse(r.get("SJ").toString()).isAfter(now.toLocalTime())) {
				continue;
			}
			int n = TransitServer.stopsBefore(buses, network.dirs.get(r.get("LINEID")), r.get("CZ").toString());
			if (n >= 0 && n <= Integer.parseInt(r.get("TQTX").toString())) {
				alerted.add(key);
				alerts.add(row("TITLE", "公交车绑定提醒",
						"DISPLAY_CONTENT", r.get("XLMC") + "距" + r.get("CZMC") + "还有" + n + "站，请准备乘车"));
			}
		}
		return reply("stationList", alerts);
	}

	/** Notices as {id, kind, date, title, content}. */
	private List<String[]> notices() {
		List<String[]> list = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(new File(network.dir, "notices.txt").toPath())) {
				if (!line.startsWith("#") && !line.isBlank()) {
					list.add(line.split("\\|", 5));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return list;
	}

	@Override
	public Map getGjggxx(String hostname, String accessKey, String url, String kind, int pageNo, int pageSize) {
		List<String[]> all = new ArrayList<>();
		for (String[] notice : notices()) {
			if (notice[1].equals(kind)) {
				all.add(notice);
			}
		}
		ArrayList<HashMap<String, Object>> page = new ArrayList<>();
		for (int i = (pageNo - 1) * pageSize; i >= 0 && i < Math.min(all.size(), pageNo * pageSize); i++) {
			page.add(row("ID", all.get(i)[0], "TITLE", all.get(i)[3]));
		}
		return row("status", 100, "gjggxxList", page, "selectPage", pageNo, "itemCount", all.size());
	}

	@Override
	public Map getGjggxxById(String hostname, String accessKey, String url, String id) {
		for (String[] notice : notices()) {
			if (notice[0].equals(id)) {
				return reply("ggList", new ArrayList<>(List.of(row("TITLE", notice[3], "CONTENT", notice[4], "CREATE_DATE", notice[2]))));
			}
		}
		return row("status", 100);
	}

	@Override
	public Map addGjmessage(String hostname, String accessKey, String url, String type, String content, String phone,
			String userName, String loggedIn) {
		feedback.add(row("TYPE", type, "CONTENT", content, "PHONE", phone, "USER", userName, "LOGGED_IN", loggedIn, "CREATE_DATE", now()));
		return reply("operastatus", 200);
	}

	@Override
	public Map addGjpjxx(String hostname, String accessKey, String url, String content, String userName, String stars,
			String lineId, String lineName) {
		reviews.add(0, row("LINEID", lineId, "PJR", userName, "CONTENT", content, "STARS", stars, "CREAT_DATE", now()));
		return row("status", 100);
	}

	/** The newest reviews of a line, as many as the last argument. */
	@Override
	public Map getGjpjxxById(String hostname, String accessKey, String url, String lineId, int pageNo, int pageSize) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		for (HashMap<String, Object> review : reviews) {
			if (review.get("LINEID").equals(lineId) && list.size() < pageSize) {
				list.add(review);
			}
		}
		return reply("gjpjList", list);
	}
}
