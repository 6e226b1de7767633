/*
 * Draws a vertical route strip from a list of route segments and turns each drawn line block into
 * a tap region. onDraw reads the theme id from the "THEME" preferences and paints a start marker.
 * It then walks rtts from index 3, colouring each entry by its "status" and merging consecutive
 * entries with the same "linename" into one block. Each block's bounds and name go into
 * listpostiton, which onTouchEvent scans to call OpenLineActivity on the hosting context, so taps
 * only match blocks from the latest draw.
 */
package com.fendavik.hfbussecond;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinenameView extends View {

	int tvheight = 40;
	int padheight = 10;
	List<Map<String, Object>> rtts = null;

	/**
	 * Counts the earlier entries in the current run of equal line names; it grows across the run
	 * and is reset to zero once the run's block is drawn.
	 */
	int sameCount = 0;
	Context contet;
	int[] location;
	List<Map<String, Object>> listpostiton;

	public LinenameView(Context context, List<Map<String, Object>> rtts) {

		super(context);
		this.rtts = rtts;
		contet = context;
		listpostiton = new ArrayList<Map<String, Object>>();
		// The context must implement transdelegate, otherwise this cast throws ClassCastException
		// and the view cannot be built.
		mlistener = (LinenameView.transdelegate) context;

	}

	int width;
	int height;
	SharedPreferences settings;

	@Override
	protected void onDraw(Canvas canvas) {

		// Cleared first so the tap regions always match what this draw produces.
		listpostiton.clear();

		width = getWidth();
		height = getHeight();
		// 数据为空或宽高为零时不绘制
		if (rtts != null && rtts.size() > 1) {
			if (width != 0 && height != 0) {

				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.FILL);
				// 设置字体大小
				p.setTextSize(30);

				// 设置起点图片
				try {

					// Carries over between loop passes: an entry whose status matches none of the
					// branches below is painted in the previous entry's colour, or in this one if
					// it is the first.
					String color = "336600";
					TypedValue value = new TypedValue();
					getContext().getTheme().resolveAttribute(R.attr.bus_icon, value, true);
					InputStream startPoint = getResources().openRawResource(value.resourceId);
					Bitmap start = BitmapFactory.decodeStream(startPoint);
					startPoint.close();
					canvas.drawBitmap(start, dip2px(contet, 40), dip2px(contet, 12), null);

					settings = getContext().getSharedPreferences("THEME", Context.MODE_PRIVATE);
					int currentTheme = settings.getInt("CURRENT_THEME", -1);
					// 设置起点样式
					switch (currentTheme) {
						case R.style.AppTheme_Pink:
							p.setColor(Color.parseColor("#FEDC57"));
							break;
						case R.style.AppTheme:
						default:
							p.setColor(Color.parseColor("#2C7138"));
					}
					canvas.drawRect(dip2px(contet, 65), dip2px(contet, 50), dip2px(contet, 33), dip2px(contet, 90), p);
					p.setColor(Color.parseColor("#FFFFFF"));
					canvas.drawText("起", dip2px(contet, 40),
							dip2px(contet, 75), p);
					// 设置终点样式
					p.setColor(Color.parseColor("#00000000"));
					canvas.drawRect(dip2px(contet, 60), dip2px(contet, 100), dip2px(contet, 35),
							dip2px(contet, 150), p);

					// Rows 0 to 2 are skipped; each entry i occupies the band from i*50 dp to
					// i*50+40 dp, so entry 3 spans 150 to 190 dp.
					for (int i = 3; i < rtts.size(); i++) {
						String status = rtts.get(i).get("status").toString();
						if ("0".equals(status)) {
							switch (currentTheme) {
								case R.style.AppTheme_Pink:
									color = "FEDC57";
									break;
								case R.style.AppTheme:
								default:
									color = "00A71C";
							}

						} else if ("1".equals(status)) {
							switch (currentTheme) {
								case R.style.AppTheme_Pink:
									color = "FEDC57";
									break;
								case R.style.AppTheme:
								default:
									color = "2C7138";
							}
						} else if ("2".equals(status)) {
							switch (currentTheme) {
								case R.style.AppTheme_Pink:
									color = "FE76AA";
									break;
								case R.style.AppTheme:
								default:
									color = "009DDF";
							}
						} else if ("3".equals(status)) {
							color = "7C0634";
						} else if ("4".equals(status)) {
							color = "00000000";
						} else if ("5".equals(status)) {
							color = "009DDF";
						}
						p.setColor(Color.parseColor("#" + color));

						if ("".equals(rtts.get(i).get("linename").toString())) // 不是公交类型或者下一站

						{
							canvas.drawRect(dip2px(contet, 65),
									dip2px(contet, i * 50),
									dip2px(contet, 33),
									dip2px(contet, i * 50 + 40), p);
							if (i == rtts.size() - 1) {
								p.setColor(Color.parseColor("#FFFFFF"));
								canvas.drawText("终", dip2px(contet, 40), dip2px(
										contet, i * 50 + 25), p);
							}
						} else // 有线路
						{
							boolean flag = false; // 判断是否输出
							// A run ends where the next name differs. Example: entries 4, 5 and 6
							// share a name and 7 does not; sameCount reaches 2 at entry 5, and at
							// entry 6 one block is drawn from (6-2)*50=200 dp to 6*50+40=340 dp in
							// entry 6's status colour.
							if (rtts.get(i).get("linename").toString()
									.equals(rtts.get(i + 1).get("linename").toString())) // 和下一条线路相同累加
							{
								sameCount++;
								flag = false;
							} else // 和下一条线路不同进行计算画出背景
							{
								flag = true;
							}

							if (flag) {
								location = new int[4];
								canvas.drawRect(
										dip2px(contet, 70),
										dip2px(contet, (i - sameCount) * 50),
										dip2px(contet, 30), dip2px(contet, i
												* 50 + 40), p);

								// 点击区域
								location[0] = dip2px(contet, 70);
								// The larger x is stored first: onTouchEvent treats location[0] as
								// the right edge and location[2] as the left, so a tap's x must
								// fall between 30 and 70 dp.
								location[1] = dip2px(contet, (i - sameCount) * 50);
								location[2] = dip2px(contet, 30);
								location[3] = dip2px(contet, i * 50 + 40);

								Map<String, Object> tempmap = new HashMap<String, Object>();
								tempmap.put("loc", location);
								tempmap.put("name", getLineName(rtts, i));
								if (!listpostiton.contains(tempmap)) {
									listpostiton.add(tempmap); // 不存在相同数据
								}

								// Only status "2" blocks get a label, placed at the block's
								// vertical midpoint; for the example run the number sits at
								// (6+6-2)*50/2+10 = 260 dp and "路" at 285 dp.
								if ("2".equals(status)) {
									p.setColor(Color.parseColor("#FFFFFF"));
									// The x offset is 45 dp for a one-character name, 38 for two,
									// 35 for three and 40 for anything else.
									int len = 40;
									if (getSimpleLineName(rtts, i).length() == 1) {
										len = 45;
									} else if (getSimpleLineName(rtts, i).length() == 2) {
										len = 38;
									} else if (getSimpleLineName(rtts, i).length() == 3) {
										len = 35;
									}

									canvas.drawText(getSimpleLineName(rtts, i),
											dip2px(contet, len),
											dip2px(contet, (i + i - sameCount)
													* 50 / 2 + 50 / 5), p);
									canvas.drawText("路", dip2px(contet, 40),
											dip2px(contet, (i + i - sameCount)
													* 50 / 2 + 35), p);
								}
								sameCount = 0;
							}
						}
					}
				} catch (Exception e) {

				}
				super.onDraw(canvas);
			}
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 33 dp at
		// density 1.5 gives 49.5+0.5 = 50 px.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 获取路名
	private String getLineName(List<Map<String, Object>> rtts, int indx) {
		String name = "";
		if (rtts != null && rtts.size() != 0) {
			String linename = rtts.get(indx).get("linename").toString();
			// Everything after the first "L" is kept; with no "L", indexOf returns -1 and the
			// whole name comes back, so "XL12" becomes "12".
			int indexl = linename.indexOf("L");
			name = linename.substring(indexl + 1, linename.length());

		}
		return name;
	}

	// 截取简要路名
	private String getSimpleLineName(List<Map<String, Object>> rtts, int indx) {
		String simpleName = "";
		if (rtts != null && rtts.size() != 0) {
			String linename = rtts.get(indx).get("linename").toString();
			int indexl = linename.indexOf("L");
			// Unlike getLineName, this also drops the last character, so "L12路" gives "12". Names
			// containing "快速" keep only their digits behind "快", so "L快速3号" gives "快3".
			simpleName = linename.substring(indexl + 1, linename.length() - 1);
			if (simpleName.contains("快速")) {
				String regEx = "[^0-9]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(simpleName);
				simpleName = "快" + m.replaceAll("").trim();
			}
		}
		return simpleName;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (listpostiton != null) {
			for (int i = 0; i < listpostiton.size(); i++) {
				int[] tempint = (int[]) listpostiton.get(i).get("loc");
				// The bounds are exclusive. Every stored region containing the point fires the
				// callback, and the event type is not checked, so any touch event that reaches
				// this view can trigger it.
				if (event.getX() < tempint[0] && event.getX() > tempint[2] // 模糊确定范围
						&& event.getY() > tempint[1]
						&& event.getY() < tempint[3]) {

					// 在这里传递路名过去
					mlistener.OpenLineActivity(listpostiton.get(i).get("name")
							.toString());
				}
			}
		}
		return super.onTouchEvent(event);
	}

	transdelegate mlistener;

	// 点击线路时的回调
	public interface transdelegate {
		void OpenLineActivity(String lineName);
	}
}
