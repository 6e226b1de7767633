/*
 * Shows the transfer schemes found for one trip, split across three tabs, and opens a detail
 * screen for a tapped scheme. onCreate reads the start and end coordinates and names from the
 * launching intent, along with a list of scheme maps, and sorts the maps into listF, listW and
 * listQ by the first letter of their type. showScheme turns one of these lists into display rows
 * in list_arrive, keeping each row's line ids and names at the same index in lineidsList and
 * linenamesList. FAAdapter draws list_arrive, so each tab switch refills the rows and then
 * notifies the adapter. stEnum records which list is shown, so a tap passes that same list on.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendavik.hfbussecond.util.SchemeType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeLineDetailActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	TextView tvZKDD, tvZSHC, tvZSBX;
	/**
	 * The normal and selected text colours are resolved once in onCreate; checkChange reads them,
	 * so they must be set before it first runs.
	 */
	private TypedValue color, color_selected;
	/**
	 * Schemes are grouped by the first character of their "type" value (F, W or Q), and any other
	 * type is dropped. The tabs map as follows: ZKDD shows listQ, ZSHC shows listF and ZSBX shows
	 * listW.
	 */
	ArrayList<HashMap<String, Object>> listF = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listW = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listQ = new ArrayList<HashMap<String, Object>>();
	ListView lvfastestarrive;
	FAAdapter faAdapter;
	Button btnback;
	ArrayList<HashMap<String, Object>> listSUM;
	/**
	 * Rows built by showScheme for the current tab; row i matches entry i of lineidsList and
	 * linenamesList.
	 */
	List<Map<String, Object>> list_arrive;
	ArrayList<String> lineidsList;
	ArrayList<String> linenamesList;
	/**
	 * Starts at ZKDD to match the tab that onCreate selects.
	 */
	SchemeType stEnum = SchemeType.ZKDD;
	double jdsrc, wdsrc, jddest, wddest;
	String qdmc, zdmc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the layout inflates with the saved theme; -1 means none was
		// saved.
		SharedPreferences settings = getSharedPreferences("THEME", Context.MODE_PRIVATE);
		int theme = settings.getInt("CURRENT_THEME", -1);

		if (theme != -1) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_line_detail);
		TextView tv = (TextView) findViewById(R.id.activity_name);
		tv.setText("换 乘 方 案");

		tvZKDD = (TextView) findViewById(R.id.tvzkdd);
		tvZKDD.setOnClickListener(this);

		tvZSHC = (TextView) findViewById(R.id.tvzshc);
		tvZSHC.setOnClickListener(this);
		tvZSBX = (TextView) findViewById(R.id.tvzsbx);
		tvZSBX.setOnClickListener(this);
		btnback = (Button) findViewById(R.id.btn_back);
		btnback.setOnClickListener(this);

		// Coordinates default to 0 when the extra is absent; they are only forwarded to the detail
		// screen.
		jdsrc = this.getIntent().getDoubleExtra("qdjd", 0);
		wdsrc = this.getIntent().getDoubleExtra("qdwd", 0);
		jddest = this.getIntent().getDoubleExtra("zdjd", 0);
		wddest = this.getIntent().getDoubleExtra("zdwd", 0);
		qdmc = this.getIntent().getStringExtra("qdmc");
		zdmc = this.getIntent().getStringExtra("zdmc");

		// The first element of this list is itself the list of scheme maps. If the extra is absent
		// or empty, all three groups stay empty and every tab shows no rows.
		ArrayList arr = getIntent()
				.getParcelableArrayListExtra("schemelists");

		if (arr != null && arr.size() > 0) {

			listSUM = (ArrayList) arr.get(0);
			for (int i = 0; i < listSUM.size(); i++) {

				// Each map needs a "type" value of at least one character, and only that first
				// character picks the group.
				String type = listSUM.get(i).get("type").toString()
						.substring(0, 1);
				if ("F".equals(type)) {
					listF.add(listSUM.get(i));
				} else if ("W".equals(type)) {
					listW.add(listSUM.get(i));
				} else if ("Q".equals(type)) {
					listQ.add(listSUM.get(i));
				}
			}
		}

		list_arrive = new ArrayList<Map<String, Object>>();
		lineidsList = new ArrayList<String>();
		linenamesList = new ArrayList<String>();

		color = new TypedValue();
		this.getTheme().resolveAttribute(R.attr.home_tab_text, color, true);
		color_selected = new TypedValue();
		this.getTheme().resolveAttribute(R.attr.home_tab_text_selected,
				color_selected, true);

		// checkChange resets every tab to the normal colour, so the selected colour has to be
		// applied after it.
		checkChange(tvZKDD);

		tvZKDD.setTextColor(getResources().getColor(color_selected.resourceId));

		// Rows are filled before the adapter is attached, so the first layout already shows the
		// ZKDD schemes.
		showScheme(listQ);

		lvfastestarrive = (ListView) findViewById(R.id.lvHCFA);
		lvfastestarrive.setOnItemClickListener(this);
		faAdapter = new FAAdapter();
		lvfastestarrive.setAdapter(faAdapter);
		faAdapter.notifyDataSetChanged();

	}

	/**
	 * Leaves only view selected. Disabling it means a second tap on the active tab produces no
	 * click.
	 */
	private void checkChange(TextView view) {
		tvZKDD.setSelected(false);
		tvZKDD.setTextColor(getResources().getColor(color.resourceId));
		tvZSHC.setSelected(false);
		tvZSHC.setTextColor(getResources().getColor(color.resourceId));
		tvZSBX.setSelected(false);
		tvZSBX.setTextColor(getResources().getColor(color.resourceId));
		tvZKDD.setEnabled(true);
		tvZSHC.setEnabled(true);
		tvZSBX.setEnabled(true);
		view.setSelected(true);
		view.setEnabled(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab case runs the same steps in order: checkChange, then the selected colour, then
		// record stEnum, then rebuild the rows from its list, then notify the adapter so the list
		// redraws.
		case R.id.tvzkdd:
			checkChange(tvZKDD);
			tvZKDD.setTextColor(getResources().getColor(
					color_selected.resourceId));
			stEnum = SchemeType.ZKDD;
			showScheme(listQ);
			faAdapter.notifyDataSetChanged();
			break;
		case R.id.tvzshc:
			checkChange(tvZSHC);
			tvZSHC.setTextColor(getResources()
					.getColor(color_selected.resourceId));
			stEnum = SchemeType.ZSHC;
			showScheme(listF);
			faAdapter.notifyDataSetChanged();
			break;
		case R.id.tvzsbx:
			checkChange(tvZSBX);
			tvZSBX.setTextColor(getResources()
					.getColor(color_selected.resourceId));
			stEnum = SchemeType.ZSBX;
			showScheme(listW);
			faAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lvHCFA:

			// The shown list is wrapped as the only element of a new list, the same shape onCreate
			// read from "schemelists". position indexes that scheme list as well as the parallel
			// id and name lists passed along.
			Intent it = new Intent(this, ChangeLineSchemeDetailActivity.class);
			ArrayList listscheme = new ArrayList();
			switch (stEnum) {
			case ZKDD:
				listscheme.add(listQ);
				break;
			case ZSHC:
				listscheme.add(listF);
				break;
			case ZSBX:
				listscheme.add(listW);
				break;
			}
			ArrayList arr1 = new ArrayList();
			arr1.add(list_arrive);
			it.putExtra("indx", position);
			it.putParcelableArrayListExtra("schemelist", listscheme);
			it.putParcelableArrayListExtra("arrlist1", arr1);
			it.putExtra("qdjd", jdsrc);
			it.putExtra("qdwd", wdsrc);
			it.putExtra("zdjd", jddest);
			it.putExtra("zdwd", wddest);
			it.putExtra("qdmc", qdmc);
			it.putExtra("zdmc", zdmc);
			it.putStringArrayListExtra("lineidsList", lineidsList);
			it.putStringArrayListExtra("linenamesList", linenamesList);
			startActivity(it);

			break;

		default:
			break;
		}

	}

	private void showScheme(ArrayList<HashMap<String, Object>> arrlist) {

		// All three output lists are cleared first, so rows from the previous tab never mix in and
		// the lists stay index-aligned.
		list_arrive.clear();
		String lineids = "", linenames = "";
		lineidsList.clear();
		linenamesList.clear();
		try {
			for (int i = 0; i < arrlist.size(); i++) {
				String linename = "";
				double walkdist = 0.0;
				double linedist = 0.0;
				// Each scheme map must hold "walkDistances" and "linesDistances" as lists of
				// doubles, "expenseTime" and "exchangeTimes" as numeric text, and "throughLines"
				// as a list of strings.
				for (double walkdis : (List<Double>) arrlist.get(i).get(
						"walkDistances")) {
					walkdist += walkdis;
				}
				String walkdistance;
				// The walk total is in metres. 850.6 gives 步行851米. 1500.4 gives 1 km from the
				// truncated integer division plus round(500.4) = 500 m, so 步行1公里500米.
				if (walkdist / 1000 < 1.0) {

					walkdistance = "步行" + String.valueOf(Math.round(walkdist))
							+ "米";
				} else {

					walkdistance = "步行"
							+ String.valueOf((int) (walkdist) / 1000) + "公里"
							+ String.valueOf(Math.round(walkdist % 1000)) + "米";
				}

				for (double linedis : (List<Double>) arrlist.get(i).get(
						"linesDistances")) {
					linedist += linedis;
				}

				String linedistance;
				// Same metre and kilometre split as the walk distance, without the walking prefix.
				if (linedist / 1000 < 1.0) {

					linedistance = String.valueOf(Math.round(linedist)) + "米";
				} else {

					linedistance = String.valueOf((int) (linedist) / 1000)
							+ "公里" + String.valueOf(Math.round(linedist % 1000))
							+ "米";
				}

				Double h = Double.valueOf(arrlist.get(i).get("expenseTime")
						.toString()) / 3600;

				Double m = Double.valueOf(arrlist.get(i).get("expenseTime")
						.toString()) % 3600;

				String expensetime;
				if (h < 1.0) {
					expensetime = String.valueOf(Math.round(m)) + "分钟";
				} else {

					expensetime = String.valueOf((int) (h / 1.0)) + "小时"
							+ String.valueOf(Math.round(m)) + "分钟";
				}

				String exchangetimes;
				// Zero transfers shows 直达; otherwise the count goes between 换乘 and 次, so 2 gives
				// 换乘2次.
				if (Integer.valueOf(arrlist.get(i).get("exchangeTimes")
						.toString()) == 0) {

					exchangetimes = "直达";

				} else {
					exchangetimes = "换乘"
							+ arrlist.get(i).get("exchangeTimes").toString()
							+ "次";
				}

				for (String str : (List<String>) arrlist.get(i).get(
						"throughLines")) {
					// An entry counts only if the character after the first '|' is 'L'. The id is
					// the text before '|', and the name runs from after the 'L' to one character
					// before the first comma. For "7|L5路,x": '|' is at 1, the comma at 5, so the
					// name is substring(3, 4) = "5" and the id is "7".
					int idindex = str.indexOf("|");

					if ("L".equals(str.trim().substring(idindex + 1,
							idindex + 2))) {
						int indx = str.indexOf(",");
						String singline = str.trim().substring(idindex + 2,
								indx - 1);

						String singid = str.trim().substring(0, idindex);
						// Names containing 快速 keep only their digits, prefixed with 快; such a name
						// with the digit 1 becomes 快1.
						if (singline.contains("快速")) {
							Pattern p = Pattern.compile("[^0-9]");
							Matcher m1 = p.matcher(singline);
							singline = "快" + m1.replaceAll("").trim();

						}

						if ("".equals(linename)) {
							linename = singline;
							linenames = singline;
							lineids = singid;
						} else {
							linename += "－" + singline;
							linenames += "路," + singline;
							lineids += "," + singid;
						}
					}
				}
				Map<String, Object> root = new HashMap<String, Object>();
				// num is the 1-based position shown to the user; these keys are the ones FAAdapter
				// reads.
				root.put("num", String.valueOf(i + 1));
				root.put("linename", linename + "路");
				root.put("busdistance", linedistance);
				root.put("time", expensetime);
				root.put("walkdistance", walkdistance);
				root.put("type", exchangetimes);

				list_arrive.add(root);
				lineidsList.add(lineids);
				linenamesList.add(linenames + "路");

			}
		} catch (NumberFormatException e) {
			// A non-numeric expenseTime or exchangeTimes ends the loop here, and the rows already
			// built stay in place.
			System.out.println("数据源赋值" + e.getMessage());
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; it must stay paired with the call in
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * getCount reads list_arrive directly, so after notifyDataSetChanged the row count follows
	 * whatever showScheme last built.
	 */
	public class FAAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list_arrive.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are inflated once and their children cached in a ViewHolder tag; recycled
			// views reuse that tag.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.arrivedetail, null);
				viewHolder = new ViewHolder();

				viewHolder.num = (TextView) convertView.findViewById(R.id.tvnum);
				viewHolder.linename = (TextView) convertView.findViewById(R.id.tvlinename);
				viewHolder.busdistance = (TextView) convertView.findViewById(R.id.tvbusdistance);
				viewHolder.time = (TextView) convertView.findViewById(R.id.tvtime);
				viewHolder.walkdistance = (TextView) convertView.findViewById(R.id.tvwalkdistance);
				viewHolder.type = (TextView) convertView.findViewById(R.id.tvarrivetype);
				viewHolder.relalayout = (RelativeLayout) convertView.findViewById(R.id.change_color_scheme);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.num.setText(list_arrive.get(position).get("num").toString());
			viewHolder.linename.setText(list_arrive.get(position).get("linename").toString());
			// A full-width comma is appended to the bus distance and the time to separate them
			// from the next field.
			viewHolder.busdistance.setText(list_arrive.get(position).get("busdistance").toString() + "，");
			viewHolder.time.setText(list_arrive.get(position).get("time").toString() + "，");
			viewHolder.walkdistance.setText(list_arrive.get(position).get("walkdistance").toString());
			viewHolder.type.setText(list_arrive.get(position).get("type").toString());

			TypedValue typedValue = new TypedValue();
			// Backgrounds alternate from the theme: even positions use list_bg2 and odd ones
			// list_bg1. The background is set on every bind because a recycled view keeps the
			// previous row's background.
			if (position % 2==0) {
			    getTheme().resolveAttribute(R.attr.list_bg2, typedValue, true);
			    viewHolder.relalayout.setBackgroundResource(typedValue.resourceId);
			} else {
			    getTheme().resolveAttribute(R.attr.list_bg1, typedValue, true);
			    viewHolder.relalayout.setBackgroundResource(typedValue.resourceId);
			}
			
			return convertView;

		}

		/**
		 * findViewById runs only when a row is first inflated; later binds read these cached
		 * views.
		 */
		class ViewHolder {
			TextView num;
			TextView linename;
			TextView busdistance;
			TextView time;
			TextView walkdistance;
			TextView type;
			RelativeLayout relalayout;

		}
	}
}
