/*
 * Runs a screen for creating or editing a bus-line arrival reminder: the user picks a line,
 * direction, station, alert distance, time and repeat days, and the result is sent to the user
 * service. In edit mode, onCreate fills the fields from intent extras and starts a line query at
 * once. A new reminder waits for the search button. RequestGetLinerDtatil stores the line data in
 * busLineDetail and fills the station spinner through setArrayListSpinner, which also sets the
 * static startStation and endStation. Confirming works only after that query has filled
 * busLineDetail; it derives linearId and stationId from the chosen direction's list, then runs
 * saveOrder or updateOrder, and success returns RESULT_OK.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fendavik.hfbussecond.hessianserver.GjcxService;
import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationDetailActivity extends Activity implements View.OnClickListener,
        TimePickerDialog.OnTimeSetListener {
    /**
     * Whether the reminder is enabled; the save and update requests send it as qy "1" or "0".
     */
    boolean isOpen = false;
    private Button backBtn;
    private Button lineSearchBtn;
    private Button cancelbtn;
    private Button isOpenBtn;
    private Button qiehuanBtn;
    /**
     * Static edit-mode flag, shared by onCreate, setArrayListSpinner (station preselection) and
     * confirm (update instead of save).
     */
    private static boolean isupdate;

    private EditText editLinear;

    /**
     * Set by setArrayListSpinner to the first and last stations of a list with more than one
     * entry; confirm refuses to proceed while either is null.
     */
    public static String startStation;
    public static String endStation;
    private TextView repeatTextView;
    private TextView timeTextView;

    private String reservationId;

    /**
     * Station name stored with the reminder being edited; setArrayListSpinner selects the spinner
     * row with this text.
     */
    private static String staionname;
    public static String[] stationList;

    private Spinner spSelectDistance;

    private Spinner spStationList;
    private TextView tvStartStation;
    private TextView tvEndStation;
    private LinearLayout timeBtn;
    private LinearLayout repeatBtn;
    private Button saveBtn;

    /**
     * Rows keyed "str" holding station names, rebuilt from the chosen direction's list before each
     * spinner refill.
     */
    private ArrayList<HashMap<String, Object>> linearData;
    /**
     * Line data from the last completed query, holding "upstream" and "downstream" maps; it stays
     * null until a query completes, and confirm then does nothing.
     */
    private Map busLineDetail;
    private String linerName;
    /**
     * Filled only at confirm, from the chosen direction's station list, just before the request is
     * built.
     */
    private String linearId;
    private String stationId;

    private String stationDistance;
    private String arriveStation;

    /**
     * Integer time seeds the picker; the zero-padded string forms below are what gets sent, e.g.
     * 7:5 becomes "07:05".
     */
    private int mHour;
    private int mMinutes;
    private String s_mHour = "";
    private String s_mMinutes = "";

    /**
     * One flag per weekday: index 0 is app day 1 and index 6 is day 7. The repeat dialog uses this
     * same array as its checked state.
     */
    private boolean[] repeatIndex = new boolean[7];

    private HFBusSecondApp mApp;

    /**
     * Sent as fx "0" when true and "1" when false, and picks "upstream" or "downstream" from
     * busLineDetail.
     */
    private boolean isUpOrDown = true; // true上行

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved theme is applied before super.onCreate and setContentView, so the inflated
        // views use it; -1 means no theme was saved.
        SharedPreferences settings = getSharedPreferences("THEME", Context.MODE_PRIVATE);
        int theme = settings.getInt("CURRENT_THEME", -1);
        if (theme != -1) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_detail_activity);
        mApp = (HFBusSecondApp) getApplicationContext();
        this.linearData = new ArrayList<HashMap<String, Object>>();

        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        cancelbtn = (Button) findViewById(R.id.reservation_cancel);
        cancelbtn.setOnClickListener(this);

        isOpenBtn = (Button) findViewById(R.id.reservation_start_btn);
        isOpenBtn.setOnClickListener(this);

        timeBtn = (LinearLayout) findViewById(R.id.timeBtn);
        timeBtn.setOnClickListener(this);

        repeatBtn = (LinearLayout) findViewById(R.id.repeatBtn);
        repeatBtn.setOnClickListener(this);

        timeTextView = (TextView) findViewById(R.id.time);
        repeatTextView = (TextView) findViewById(R.id.repeat);

        lineSearchBtn = (Button) findViewById(R.id.reservation_search_btn);
        lineSearchBtn.setOnClickListener(this);

        editLinear = (EditText) findViewById(R.id.edit_line);

        spSelectDistance = (Spinner) findViewById(R.id.station_dis_spinner);
        spStationList = (Spinner) findViewById(R.id.station_spinner);

        tvStartStation = (TextView) findViewById(R.id.start_station);
        tvEndStation = (TextView) findViewById(R.id.end_station);

        qiehuanBtn = (Button) findViewById(R.id.qiehuan);
        qiehuanBtn.setOnClickListener(this);
        // Only an extra of exactly "1" selects the downstream direction; a missing extra or any
        // other value keeps upstream.
        isUpOrDown = !"1".equals(getIntent().getStringExtra("fx")); // 修改时取已存方向
        if (isUpOrDown) {
            qiehuanBtn.setBackgroundResource(R.drawable.qiehuan_pic_up);
        } else {
            qiehuanBtn.setBackgroundResource(R.drawable.qiehuan_pic_down);
        }
        saveBtn = (Button) findViewById(R.id.reservation_confirm);
        saveBtn.setOnClickListener(this);

        // setArrayListSpinner reads isupdate to decide whether to preselect the stored station.
        isupdate = getIntent().getBooleanExtra("isupdate", false);

        if (isupdate) { // 修改
            reservationId = getIntent().getStringExtra("id");
            isOpen = getIntent().getBooleanExtra("isopen", false);

            if (isOpen) { // 是否启用
                isOpenBtn.setBackgroundResource(R.drawable.reservation_start);
            } else {
                isOpenBtn.setBackgroundResource(R.drawable.reservation_stop);
            }

            String distance = getIntent().getStringExtra("distance");
            // Stored distances 1 to 5 map to spinner positions 0 to 4, the reverse of the "+ 1"
            // used when saving. Other numbers keep the default selection, and a missing or
            // non-numeric extra throws here.
            switch (Integer.parseInt(distance)) { // 提醒距离
                case 1:
                    spSelectDistance.setSelection(0);
                    break;
                case 2:
                    spSelectDistance.setSelection(1);
                    break;
                case 3:
                    spSelectDistance.setSelection(2);
                    break;
                case 4:
                    spSelectDistance.setSelection(3);
                    break;
                case 5:
                    spSelectDistance.setSelection(4);
                    break;
            }
            // The "linename" extra must be present, since trim is called on it directly.
            String linename = getIntent().getStringExtra("linename").trim();
            editLinear.setText(linename); // 线路名
            staionname = getIntent().getStringExtra("staionname");
            linerName = editLinear.getText().toString().trim();
            // An empty stored line name ends onCreate here, so the direction, time and repeat
            // fields below stay unfilled.
            if ((linerName == null) || (linerName.equals(""))) {
                Toast.makeText(this, "请输入查询路线", Toast.LENGTH_SHORT).show();
                return;
            }
            // 线路详细
            if (!(linerName.contains("路"))) {
                // Names without "路" get it appended, so "12" is queried as "12路".
                linerName = editLinear.getText().toString().trim() + "路";
            }
            // Querying the line right away fills busLineDetail and the station spinner, which
            // confirming requires.
            Request request = new Request();
            // The query uses linerName as set just above and the direction from isUpOrDown.
            request.query(new RequestGetLinerDtatil(this));

            String fangxiang = getIntent().getStringExtra("fangxiang");
            // 方向
            String[] XXFX = fangxiang.split("[-,>]");

            // Index 3 is taken as the end, so the string must split into at least four parts, e.g.
            // "A-->B" gives "A", "", "", "B". When the query result arrives, setArrayListSpinner
            // replaces both labels with the first and last stations.
            tvStartStation.setText(XXFX[0]);
            tvEndStation.setText(XXFX[3]);
            String time = getIntent().getStringExtra("time");
            // The time extra must have the form "HH:mm"; the string parts are kept as they are, so
            // "07" stays padded.
            String[] SJ = time.split(":");

            timeTextView.setText(time); // 时间

            s_mHour = SJ[0];
            s_mMinutes = SJ[1];
            mHour = Integer.parseInt(SJ[0]);
            mMinutes = Integer.parseInt(SJ[1]);
            String[] XQ = getIntent().getStringExtra("xingqi").split(";");
            // Exactly seven entries count as every day; their values are not parsed.
            if (XQ.length == 7) {
                repeatTextView.setText("周1,周2,周3,周4,周5,周6,周7");
                for (int n = 0; n < XQ.length; n++) {
                    repeatIndex[n] = true;
                }
            } else {
                String dateString = "";
                for (int n = 0; n < XQ.length; n++) {
                    // Each entry must be a day number from 1 to 7. It sets repeatIndex[n - 1], so
                    // "1;3" ticks indexes 0 and 2 and shows "周1,周3". A number outside 1..7 throws
                    // an out-of-bounds error, and a non-number throws NumberFormatException.
                    repeatIndex[Integer.parseInt(XQ[n]) - 1] = true;
                    // Every entry except the last gets a trailing comma, so "1;3" reads "周1,周3".
                    if ((n + 1) < XQ.length) {
                        dateString = dateString + "周" + XQ[n] + ",";
                    } else {
                        dateString = dateString + "周" + XQ[n];
                    }
                }
                repeatTextView.setText(dateString); // 重复周期
            }
        } else {
            /**
             * 初始时间控件
             */
            Calendar c = Calendar.getInstance();
            Date date = c.getTime();
            // 这里不写也可以,测试日期格式
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The current hour and minute seed both the label and the picker's starting time.
            mHour = date.getHours(); // 获取小时
            mMinutes = date.getMinutes(); // 获取分钟
            // Single digits get a leading zero, e.g. hour 7 becomes "07".
            if (mHour < 10) {
                s_mHour = "0" + mHour;
            } else {
                s_mHour = "" + mHour;
            }

            if (mMinutes < 10) {
                s_mMinutes = "0" + mMinutes;
            } else {
                s_mMinutes = "" + mMinutes;
            }

            timeTextView.setText(s_mHour + ":" + s_mMinutes); // 时间

            // With a single placeholder row, setArrayListSpinner leaves startStation and
            // endStation as they were. The spinner still gets an adapter, so confirm passes its
            // adapter check.
            ArrayList<HashMap<String, Object>> linearDataStart = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("str", "请先查询线路获得站点数据");
            linearDataStart.add(map);
            setArrayListSpinner(this, linearDataStart, spStationList, "str");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qiehuan: {

                // With line data loaded, a flip reloads the spinner from the other direction's
                // station list. Without data it only swaps the two labels.
                if (busLineDetail != null) { // 如果已经查询了线路哟站点方向

                    Map m;

                    if (isUpOrDown) { // 上行改为下行
                        isUpOrDown = false;
                        qiehuanBtn.setBackgroundResource(R.drawable.qiehuan_pic_down);
                        m = (Map) busLineDetail.get("downstream");
                    } else {
                        isUpOrDown = true;
                        qiehuanBtn.setBackgroundResource(R.drawable.qiehuan_pic_up);
                        m = (Map) busLineDetail.get("upstream");
                    }

                    // When the new direction has no map, the flag and icon change but the spinner
                    // keeps its previous stations.
                    if (m != null) {

                        List list = (List) m.get("list");
                        linearData.clear();
                        for (int i = 0; i < list.size(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // Each station map's STATIONNAME becomes one spinner row under the key
                            // "str".
                            map.put("str", ((HashMap) list.get(i)).get("STATIONNAME"));
                            linearData.add(map);
                        }
                        setArrayListSpinner(this, linearData, spStationList, "str");
                    }
                } else {
                    String end = tvEndStation.getText().toString();
                    String start = tvStartStation.getText().toString();

                    if (isUpOrDown) {
                        isUpOrDown = false; // 变成下行
                        qiehuanBtn.setBackgroundResource(R.drawable.qiehuan_pic_down);
                    } else {
                        isUpOrDown = true;
                        qiehuanBtn.setBackgroundResource(R.drawable.qiehuan_pic_up);
                    }
                    tvStartStation.setText(end);
                    tvEndStation.setText(start);
                }
            }
            break;

            case R.id.back_btn:
                finish();
                break;

            case R.id.reservation_start_btn:
                // The icon comes from the current theme's attribute, so it follows the theme set
                // in onCreate.
                TypedValue typedValue = new TypedValue();
                if (!isOpen) {
                    isOpen = true;
                    this.getTheme().resolveAttribute(R.attr.reservation_start, typedValue, true);
                    isOpenBtn.setBackgroundResource(typedValue.resourceId);
                } else {
                    isOpen = false;
                    this.getTheme().resolveAttribute(R.attr.reservation_stop, typedValue, true);
                    isOpenBtn.setBackgroundResource(typedValue.resourceId);
                }
                break;
            case R.id.reservation_search_btn:
                // The same normalisation as onCreate: the name is trimmed, must not be empty, and
                // gets "路" appended when it lacks it.
                linerName = editLinear.getText().toString().trim();
                if ((linerName == null) || (linerName.equals(""))) {
                    Toast.makeText(this, "请输入查询路线", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 线路详细
                if (!(linerName.contains("路"))) {
                    linerName = editLinear.getText().toString().trim() + "路";
                }
                Request request = new Request();
                request.query(new RequestGetLinerDtatil(this));
                break;

            case R.id.timeBtn:
                showTimePicker();
                break;

            case R.id.repeatBtn:
                showRepeat();
                break;

            case R.id.reservation_cancel:
                finish();
                break;

            case R.id.reservation_confirm:
                // 保存提交

                // 换乘站点
                if (spStationList.getAdapter() == null) {
                    Toast.makeText(this, "预约提醒车站为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                arriveStation = spStationList.getSelectedItem().toString().trim();
                if ((linerName == null) || (linerName.equals("")) || (startStation == null)
                        || (endStation == null) || (arriveStation == null)) {
                    Toast.makeText(this, "请查询路线", Toast.LENGTH_SHORT).show();
                    return;
                } else if ("".equals(repeatTextView.getText().toString().trim())) {
                    Toast.makeText(this, "请选择重复时间", Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // Without line data, confirming does nothing and shows no message.
                    if (busLineDetail != null) { // 如果已经查询了线路哟站点方向
                        Map m;
                        if (isUpOrDown) { // 上行
                            m = (Map) busLineDetail.get("upstream");
                        } else {
                            m = (Map) busLineDetail.get("downstream");
                        }
                        if (m != null) {
                            List list = (List) m.get("list");
                            // The spinner's adapter holds its own stationList array, so clearing
                            // linearData here does not empty the spinner.
                            linearData.clear();
                            if (list.size() > 0)
                                linearId = ((HashMap) list.get(0)).get("LINEID")
                                    .toString();
                            // The spinner position is used as the list index; the two line up
                            // because the spinner was filled from this direction's list, in order.
                            int selectId = (int) spStationList.getSelectedItemId();
                            stationId = ((HashMap) list.get(selectId))
                                    .get("STATIONID").toString();
                            // Edit mode sends an update for reservationId; otherwise a new
                            // reminder is saved.
                            if (!isupdate) {
                                Request saveRequest = new Request();
                                saveRequest.query(new saveOrder(this));
                            } else {
                                Request updateRequest = new Request();
                                updateRequest.query(new updateOrder(this));
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化站点数组
     *
     * @param context
     * @param arrList
     * @param sp
     * @param textColumn 构造ArrayList<HashMap>哟hash的key,如构造为<HashMap>.put("str",...)则传入
     *                   “str”即可
     */
    public void setArrayListSpinner(Context context, ArrayList<HashMap<String, Object>> arrList,
            Spinner sp, String textColumn) {
        try {
            if (arrList != null) {
                // stationList, startStation and endStation are static, so the last call decides
                // what later saves read as startStation and endStation.
                stationList = new String[arrList.size()];

                int i = 0;
                int selectionindex = 0;

                // Each row's textColumn value becomes one spinner entry. In edit mode the last row
                // matching staionname sets the selection, and with no match the selection stays 0.
                for (HashMap<String, Object> row : arrList) {
                    stationList[i] = row.get(textColumn).toString();
                    if (isupdate) {
                        if (row.get(textColumn).toString().equals(staionname)) {
                            selectionindex = i;
                        }
                    }
                    i++;

                }

                // Requiring more than one entry keeps the placeholder list from overwriting the
                // start and end stations; i - 1 is then the last index.
                if (stationList.length > 1) {
                    startStation = stationList[0];
                    endStation = stationList[i - 1];
                    tvStartStation.setText(startStation);
                    tvEndStation.setText(endStation);

                }

                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                        android.R.layout.simple_spinner_item, stationList);
                // The dropdown uses the app's own row layout, while the closed spinner uses the
                // platform's simple item layout.
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                sp.setAdapter(adapter);

                adapter.notifyDataSetChanged();
                if (isupdate) {
                    sp.setSelection(selectionindex);
                }
            }

        } catch (Exception x) {
        }
    }

    /**
     * Builds the repeat-day dialog; the multi-choice listener writes each tick into repeatIndex
     * straight away, and the buttons rebuild the label from it.
     */
    private void showRepeat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重复")
                .setMultiChoiceItems(R.array.select_dialog_repeat, repeatIndex,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton,
                                                boolean isChecked) {

                                if (isChecked) {
                                    repeatIndex[whichButton] = true;
                                } else {
                                    repeatIndex[whichButton] = false;
                                }

                            }
                        })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String xingqiString = "";
                        for (int i = 0; i < repeatIndex.length; i++) {
                            if (repeatIndex[i]) {
                                // Ticked days give a label with a trailing comma, e.g. indexes 0
                                // and 2 give "周1,周3,". No ticks give "", which confirm rejects.
                                xingqiString = xingqiString + "周" + (i + 1) + ",";
                            }
                        }
                        repeatTextView.setText(xingqiString);
                    }

                }).setNeutralButton("全选", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String xingqiString = "";
                for (int i = 0; i < repeatIndex.length; i++) {

                    // "Select all" sets all seven flags before building the label, so it always
                    // reads "周1," through "周7,".
                    repeatIndex[i] = true;
                    if (repeatIndex[i]) {
                        xingqiString = xingqiString + "周" + (i + 1) + ",";
                    }
                }
                repeatTextView.setText(xingqiString);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /* User clicked Cancel */
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void showTimePicker() {

        // The picker opens at the current mHour and mMinutes, follows the system 24-hour setting,
        // and reports back to onTimeSet.
        new TimePickerDialog(this, this, mHour, mMinutes,
                DateFormat.is24HourFormat(this)).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // 传过来的 hourOfDay 和 minute 是一个 时间 的小时值和分钟值
        // 所以就要改一下 当前的 属性
        mHour = hourOfDay;
        mMinutes = minute;

        // Padding as in onCreate keeps the label and the sent time in "HH:mm" form, e.g. 9:3
        // becomes "09:03".
        if (mHour < 10) {
            s_mHour = "0" + mHour;
        } else {
            s_mHour = "" + mHour;
        }

        if (mMinutes < 10) {
            s_mMinutes = "0" + mMinutes;
        } else {
            s_mMinutes = "" + mMinutes;
        }
        timeTextView.setText(s_mHour + ":" + s_mMinutes); // 时间
    }

    /**
     * 线路详细
     */
    class RequestGetLinerDtatil extends RequestImpl {

        public RequestGetLinerDtatil(Context context) {
            super(context);
        }

        @Override
        public Object doCall() {
            Object o = null;
            try {
                // The service proxy is built by the inherited factory for the url_gjcx2 endpoint,
                // using the activity's class loader.
                GjcxService mGjcxService = (GjcxService) factory.create(GjcxService.class, url_gjcx2,
                        mContext.get().getClassLoader());
                o = mGjcxService.getBuslineDetail(linerName);
            } catch (Exception e) {
                // An exception is returned as the call's result rather than thrown.
                o = e;
            }
            return o;
        }

        @Override
        public void doComplete(Object o) {
            super.doComplete(o);
            linearData.clear();
            // The result is expected to be a Map whose "upstream" and "downstream" entries each
            // hold a "list" of station maps. The list of the direction shown fills the spinner.
            busLineDetail = (Map) o;
            // The direction is read when the result arrives, so a flip made during the query is
            // respected.
            Map m = (Map) busLineDetail.get(isUpOrDown ? "upstream" : "downstream");
            if (m != null) {
                List list = (List) m.get("list");
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("str", ((HashMap) list.get(i)).get("STATIONNAME"));
                    linearData.add(map);
                }
                setArrayListSpinner(ReservationDetailActivity.this, linearData, spStationList, "str");
            }
        }

    }

    /**
     * 保存订单
     */
    class saveOrder extends RequestImpl {

        public saveOrder(Context context) {
            super(context);
        }

        @Override
        public Object doCall() {
            super.doCall();
            Object o = null;
            try {
                // The service proxy is built for the url_yhxx endpoint; the same URL is also
                // passed as an argument of the call.
                UserManagerService userManagerService = (UserManagerService) factory.create(
                        UserManagerService.class, url_yhxx, mContext.get().getClassLoader());

                String fx;
                if (isUpOrDown) {
                    fx = "0"; // 上行
                } else {
                    fx = "1"; // 下行
                }

                boolean[] xq = repeatIndex;

                List<String> list = new ArrayList<String>();
                // repeatIndex[i] stands for app weekday i + 1, so index 0 is sent as "1" (Monday)
                // and index 6 as "7" (Sunday).
                for (int i = 0; i < xq.length; i++) { // 系统星期与应用不同
                    if (xq[i]) {
                        list.add(String.valueOf(i + 1));
                        System.out.println("周几" + i);
                    }
                }
                // With no day ticked, today is sent. Calendar counts Sunday as 1, so Sunday maps
                // to "7" and other days shift down one, e.g. Wednesday (4) gives "3".
                if (list.size() == 0) {
                    int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    if (weekDay == 1) {
                        list.add("7");
                    } else {
                        list.add(String.valueOf((weekDay - 1)));
                    }

                }
                String[] XQ = list.toArray(new String[list.size()]);

                // 时间拼接
                String sj = s_mHour + ":" + s_mMinutes;
                // The service takes an array of times; one "HH:mm" entry is sent.
                String[] SJ = new String[] {
                        sj
                };
                // Spinner position plus one gives the stored distance, e.g. position 0 sends "1",
                // matching the mapping in onCreate.
                stationDistance = (spSelectDistance.getSelectedItemPosition() + 1) + "";
                String qy = "0";
                if (isOpen) {
                    qy = "1";
                }
                // Arguments go in this order: user name, line name, direction, station id,
                // distance, days, times, line id, station name, enabled flag.
                o = userManagerService.saveGjcgz(hostname, key, url_yhxx, mApp.getUserName(), linerName, fx,
                        stationId, stationDistance, XQ, SJ, linearId, arriveStation, qy);
            } catch (Exception e1) {
                o = e1;
                System.out.println(e1.toString());
            }
            return o;
        }

        @Override
        public void doComplete(Object o) {
            super.doComplete(o);
            Map m = (Map) o;
            System.out.println("map：" + m);
            // Status 100 means the server handled the request. operaStatus 0 then means saved, 1
            // means the server failed to store it, and any other value is reported as a duplicate
            // reminder.
            int status = Integer.parseInt(m.get("status").toString());
            if (status == 100) {
                // 返回状态
                int operaStatus = Integer.parseInt(m.get("operaStatus").toString());
                if (operaStatus == 0) {
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // RESULT_OK lets the calling screen know a reminder changed before this one
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                    return;
                }else  if (operaStatus == 1) {
                    Toast.makeText(getApplicationContext(), "保存到服务器失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "保存出错，设置公交线路预约重复！", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Toast.makeText(getApplicationContext(), "通讯异常，保存失败！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void doTimeout() {
            super.doTimeout();
        }

        @Override
        public void doError(Exception e) {
            super.doError(e);
            // Request failures only show a message; the screen stays open so the user can retry.
            Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * 更新订单
     */
    class updateOrder extends RequestImpl {

        public updateOrder(Context context) {
            super(context);
        }

        @Override
        public Object doCall() {
            super.doCall();
            Object o = null;
            try {
                UserManagerService userManagerService = (UserManagerService) factory.create(
                        UserManagerService.class, url_yhxx, mContext.get().getClassLoader());

                String fx;
                if (isUpOrDown) {
                    fx = "0"; // 上行
                } else {
                    fx = "1"; // 下行
                }

                boolean[] xq = repeatIndex;

                List<String> list = new ArrayList<String>();
                // Same weekday numbering and empty-selection fallback as saveOrder: index i is
                // sent as "i + 1".
                for (int i = 0; i < xq.length; i++) { // 系统星期与应用不同
                    if (xq[i]) {
                        list.add(String.valueOf(i + 1));
                        System.out.println("周几" + i);
                    }
                }
                if (list.size() == 0) {
                    int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    if (weekDay == 1) {
                        list.add("7");
                    } else {
                        list.add(String.valueOf((weekDay - 1)));
                    }

                }
                String[] XQ = list.toArray(new String[list.size()]);

                // 时间拼接
                String sj = s_mHour + ":" + s_mMinutes;
                String[] SJ = new String[] {
                        sj
                };
                stationDistance = (spSelectDistance.getSelectedItemPosition() + 1) + "";
                String qy = "0";
                if (isOpen) {
                    qy = "1";
                }
                // reservationId comes from the edit intent; the other arguments follow the save
                // call's order.
                o = userManagerService.updateGjcgz(hostname, key, url_yhxx, reservationId, mApp.getUserName(),
                        linerName, fx, stationId, stationDistance, XQ, SJ, linearId, arriveStation, qy);
            } catch (Exception e1) {
                o = e1;
                System.out.println(e1.toString());
            }
            return o;
        }

        @Override
        public void doComplete(Object o) {
            super.doComplete(o);
            Map m = (Map) o;
            System.out.println("map：" + m);
            int status = Integer.parseInt(m.get("status").toString());
            // Status and operaStatus are read the same way as in saveOrder; only the success
            // message differs.
            if (status == 100) {
                // 返回状态
                int operaStatus = Integer.parseInt(m.get("operaStatus").toString());
                if (operaStatus == 0) {
                    Toast.makeText(getApplicationContext(), "修改成功！", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    return;
                }else  if (operaStatus == 1) {
                    Toast.makeText(getApplicationContext(), "保存到服务器失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "保存出错，设置公交线路预约重复！", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Toast.makeText(getApplicationContext(), "通讯异常，保存失败！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void doTimeout() {
            super.doTimeout();
        }

        @Override
        public void doError(Exception e) {
            super.doError(e);
            Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the onPause call below so the analytics agent can time this screen's
        // sessions.
        MobclickAgent.onResume(this);//友盟统计

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟统计功能

    }

}
