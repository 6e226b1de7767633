/*
 * Plans bus journeys between two longitude/latitude points and turns the results into maps for
 * callers. busTransferInit must run first so BusTransferOperateInit can load the network data.
 * getBusTransfer then either returns a walking hint for close points, or runs busTransferSearch
 * (search, filter, sort) and busTransferBest, which builds three groups with lessTransfer,
 * lessWalk and moreQuick and converts each group through operator. operator fills each map with
 * station names, per-line stop strings from subLinesStations and clipped coordinate strings from
 * subLinesPoints, whose lengths calLinesDistances sums. getTransferFavorites reruns the whole
 * query and matches a saved plan against those map strings, while the two static distance fields
 * are shared by every instance and rewritten on init and on each search.
 */
package com.alrenia;

import com.alrenia.commons.Line;
import com.alrenia.commons.RangeUtil;
import com.alrenia.commons.Recorder;
import com.alrenia.commons.Station;
import com.alrenia.commons.TransferNumTypes;
import com.alrenia.entity.BusTransferOperateInit;
import com.alrenia.entity.Filter;
import com.alrenia.entity.TransferSearch;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class busTransferAPI {
	
	/**
	 * Static, so every instance shares one value; busTransferInit overwrites it with the caller's
	 * distance and passes it on to the data loader.
	 */
	public static double transferMaxDistance	= 200;	//换乘站点之间的最大距离，单位：米
	/**
	 * Also static; each busTransferSearch call overwrites it with its own argument before
	 * searching, so concurrent searches with different limits see each other's value.
	 */
	public static double walkMaxDistance	= 200;	//步行最大距离，单位：米
	
	public void getBusInfoWrite(){		
		
	}
	
	/**
	 * Must be called before any search; the result is whatever BusTransferOperateInit.Init reports
	 * for loading the data folder.
	 */
	public boolean busTransferInit(double standardTransferMaxDistance, String dataFolder){
		//指定最大站点距离
		transferMaxDistance	= standardTransferMaxDistance;
		
		//使用初始化文件路径
		return BusTransferOperateInit.Init(transferMaxDistance, dataFolder);
	}
	
	/**
	 * The returned list holds either one String (the walking hint) or the Map entries built by
	 * operator, so callers must check element types, as getTransferFavorites does.
	 */
	public List getBusTransfer(double jdSrc, double wdSrc, double jdDest, double wdDest, double standardTransferMaxDistance){

		//转乘列表
		List busTransferList	= new ArrayList();
		
		/**
		 * 起点与终点距离太近的直接返回
		 */
		double	distTest	= RangeUtil.calculateDistance(jdSrc, wdSrc, jdDest, wdDest);
		DecimalFormat df	= new DecimalFormat("#.#");
		// Points under 501 by RangeUtil's measure skip the search entirely; e.g. a distance of
		// 350.27 is shown as "350.3", since the #.# pattern keeps at most one decimal.
		if(distTest < 501){
			busTransferList.add("起点与终点距离较近，您可步行" + df.format(distTest) + "米前往。 ");
		}else{
			//初始转乘列表
			ArrayList	 busTransferL	= busTransferSearch(jdSrc, wdSrc, jdDest, wdDest, standardTransferMaxDistance);
			//最佳转乘列表
			busTransferList	= busTransferBest(busTransferL);
		}
		return busTransferList;
	}
	
	
	//获取换乘的收藏方案
	public List getTransferFavorites(double jdSrc, double wdSrc, double jdDest, double wdDest, double standardTransferMaxDistance, 
										 String startStationId, String startStationName, 
										 String	endStationId, String endStationName, 
										 String	throughLinesIds, String	throughLinesNames){	
		
		//返回列表
		List	returnList	= new ArrayList();
		
		//获取转乘方案列表
		List	transferList	= getBusTransfer(jdSrc, wdSrc, jdDest, wdDest, standardTransferMaxDistance);
		
		//从转乘方案列表中寻找收藏转乘方案
		for(int i = 0; i < transferList.size(); i++){
			// Reset for each candidate plan, so a failure on one plan does not carry over to the
			// next.
			boolean	allLinesMatch	= true;
			//距离较近时列表中只有提示文本
			if(!(transferList.get(i) instanceof Map)) continue;
			Map	recMap	= (Map) transferList.get(i);
			// The station fields hold operator's station-name strings; a plan qualifies when they
			// contain "id|name", e.g. "2422|香樟站" for the start.
			if(recMap.get("startStation").toString().indexOf(startStationId + "|" + startStationName) != -1
				&& recMap.get("endStation").toString().indexOf(endStationId + "|" + endStationName) != -1){
				List	throughLinesList	= (List)recMap.get("throughLines");
				// String.split drops trailing empty strings, so "487,473,467," yields three ids
				// and matches a three-line plan; names pair with ids by position.
				String[]	idsStr	= throughLinesIds.split(",");
				String[]	namesStr	= throughLinesNames.split(",");
				
				if(throughLinesList.size() == idsStr.length){
					//所有线路
					for(int j = 0; j < idsStr.length; j++){
						// Each through-line entry starts with the line name from subLinesStations;
						// the "*" prefix anchors the id test to the start, so id "47" does not
						// match an entry beginning "147|".
						String	idName	= "*" + throughLinesList.get(j).toString();
						// A line fails only when neither its id prefix nor its name appears, so a
						// name match alone is enough.
						if(idName.indexOf("*" + idsStr[j] + "|") == -1 
							&& idName.indexOf(namesStr[j]) == -1){
							allLinesMatch	= false;
						}
					}
					
					// Returns at the first matching plan, so at most one element comes back; an
					// empty list means no plan matched.
					if(allLinesMatch){
						returnList.add(transferList.get(i));
						return returnList;
					}
				}
			}
		}
		
		return returnList;
	}
	
	//公共换乘功能，该方法可适用于各中间站转换
	public ArrayList<Recorder> busTransferSearch(double jdSrc, double wdSrc, double jdDest, double wdDest, double standardTransferMaxDistance){
		//步行最大距离，单位：米
		walkMaxDistance	= standardTransferMaxDistance;
		
		//通过坐标搜索，可换距离差
		ArrayList<Recorder> result = TransferSearch.SearchByCoordinate(jdSrc, wdSrc, jdDest, wdDest, walkMaxDistance, TransferNumTypes.All);
 		
		//多一步，可以验证下结果，去掉不合理的结果
		result = Filter.GetBest(result);
		
		//多一步排序
		Collections.sort(result);
		
		// lessTransfer, lessWalk and moreQuick all pick plans by position in this Recorder
		// ordering, so changing the sort changes which plans they keep.
		return result;
	}
	

	//最佳换乘方案
	//要求分析后排序正确
	public List busTransferBest(ArrayList<Recorder> busTransferL){
		//参数：busTransferL初始换乘集合
		
		List	busTransferList	= new ArrayList();

		
		//少换乘方案
		ArrayList<Recorder> lessTransferL	= lessTransfer(busTransferL);
		// The group codes 1, 2 and 3 become the F, W and Q prefixes of each map's "type" value.
		List	lessTransferList	= operator(lessTransferL, 1);

		
		//少步行方案
		ArrayList<Recorder> lessWalkL	= lessWalk(busTransferL);
		List	lessWalkList	= operator(lessWalkL, 2);

		//少时间方案
		ArrayList<Recorder> moreQuickL	= moreQuick(busTransferL);
		List	moreQuickList	= operator(moreQuickL, 3);
		
		// Groups are concatenated in F, W, Q order; a route can appear in several groups, because
		// each helper reads the full list and all three keep every direct route.
		busTransferList.addAll(lessTransferList);
		busTransferList.addAll(lessWalkList);
		busTransferList.addAll(moreQuickList);
		
		return busTransferList;
	}

	//换乘方案转换为Map列表
	//最少换乘方案、最少步行方案、最少时间
	public List operator(ArrayList<Recorder> transferL, int t){
		List	schemeList	= new ArrayList();		//存放方案列表
		// Any code other than 1, 2 or 3 and above, such as 0, keeps this default F.
		String typeRem	= "F";
		
		//方案类型：F-少次换乘方案，W-少走路方案，Q-快车方案
		if(t == 1){
			typeRem	= "F";
		}
		if(t == 2){
			typeRem	= "W";
		}
		if(t >= 3){
			typeRem	= "Q";
		}
		
		//换乘信息
		for(int i = 0; i < transferL.size(); i++){
			Recorder	recorder	= transferL.get(i);

			Map	recorderMap	= new HashMap();
			// Numbering restarts at 0 for each group, giving F0, F1, W0, Q0 and so on.
			recorderMap.put("type", typeRem + i);		//方案类型加序号

			recorderMap.put("startStation", recorder.getStartStation().getName());
			recorderMap.put("endStation", recorder.getEndStation().getName());
			recorderMap.put("exchangeTimes", recorder.getExchangeTimes());
			recorderMap.put("expenseTime", recorder.getExpenseTime());
			recorderMap.put("walkDistances", recorder.getWalkDistances());
			
			
			//中间站
			String	midStationsStr	= "";
			// Names are joined with a trailing separator, e.g. stops A and B give "A;B;".
			for(Station sts : recorder.getMidStations()){
				midStationsStr += sts.getName() + ";";
			}
			recorderMap.put("midStations", midStationsStr);

			//中间步行站
			String	midWalkStationsStr	= "";
			for(Station sts : recorder.getMidWalkStations()){
				midWalkStationsStr += sts.getName() + ";";
			}
			recorderMap.put("midWalkStations", midWalkStationsStr);
			
			//线路名称
			recorderMap.put("throughLines", subLinesStations(recorder));
			
			//线路经过的点集合
			List	linePointsLists	= subLinesPoints(recorder);
			// Each entry is a comma-separated coordinate string for one through line;
			// calLinesDistances turns it into one length per entry in the same order.
			recorderMap.put("linesPoints", linePointsLists);
			
			//计算截取的线路点集合的距离
			List	linesDistances	= calLinesDistances(linePointsLists);
			recorderMap.put("linesDistances", linesDistances);
			
			schemeList.add(recorderMap);
		}
		return schemeList;
	}
	
	//线路点序列距离计算
	public List calLinesDistances(List linesSub){
		List	listLinesDistances	= new ArrayList();

		for(int i = 0; i < linesSub.size(); i++){
			
			// Each entry is read as alternating longitude and latitude values.
			String	linesPoi	= (String)linesSub.get(i);
			
			double	temp	= 0;
			
			// An empty entry, which subLinesPoints stores when it cannot clip a line, contributes
			// a distance of 0.
			if(linesPoi.length() > 0){
				String[]	linesPoiStr	= linesPoi.split(",");
				
				//按经纬度成对前进
				for(int j = 0; j < linesPoiStr.length - 3; j += 2){
					// The bound length minus 3 keeps j+3 in range, so each step measures one
					// segment between consecutive points; e.g. "a,b,c,d,e,f," splits into six
					// values and sums (a,b)-(c,d) and (c,d)-(e,f).
					double jdSrc	= Double.parseDouble(linesPoiStr[j]);
					double wdSrc	= Double.parseDouble(linesPoiStr[j + 1]);
					double jdDest	= Double.parseDouble(linesPoiStr[j + 2]);
					double wdDest	= Double.parseDouble(linesPoiStr[j + 3]);
					double dist		= RangeUtil.calculateDistance(jdSrc, wdSrc, jdDest, wdDest);
					temp	+= dist;
				}
				
			}
			listLinesDistances.add(temp);
		}
		return listLinesDistances;
	}
	
	//线路经过站点名称
	public List subLinesStations(Recorder recorder){
		List	listLinesStations	= new ArrayList();

		//线路截取
		for(int i = 0; i < recorder.getThroughLines().size(); i++){
			// Both indexes default to 0, so a stop that is not found leaves the slice starting or
			// ending at the line's first station.
			int s	= 0;
			int e	= 0;
			ArrayList<Station> lineStations	= recorder.getThroughLines().get(i).getStations();
			
			for(int j = 0; j < lineStations.size(); j++){
				
				//找位置
				if(lineStations.get(j).getName().equals(recorder.getMidWalkStations().get(i).getName())){
					s	= j;
				}
				if(lineStations.get(j).getName().equals(recorder.getMidStations().get(i + 1).getName())){
					e	= j;
				}
			}
			
			//站点序列
			String	lineStationsStr	= recorder.getThroughLines().get(i).getName() + ":";
			// If the alighting stop comes before the boarding stop, e is below s and no stops are
			// listed.
			for(int k = s; k < e + 1; k++){
					lineStationsStr	+= lineStations.get(k).getName() + ";";
			}
			
			// The line's last station is always appended after the fixed label, whether or not it
			// lies inside the slice.
			lineStationsStr	+= "(终到站台，不计入换乘线路)" + lineStations.get(lineStations.size() - 1).getName();
			listLinesStations.add(lineStationsStr);
		}
		return listLinesStations;
	}
	
	//线路截取点信息集合
	public List subLinesPoints(Recorder recorder){
		List	listLinesPoints	= new ArrayList();

		//线路截取
		for(int i = 0; i < recorder.getThroughLines().size(); i++){
			int s	= 0;
			int e	= 0;

			
			// linePoints is a comma-separated list of alternating longitude and latitude values.
			String	linePoints	= recorder.getThroughLines().get(i).getLinePoints();
			
			// Lines without point data add no entry, so this list can be shorter than the
			// through-line list.
			if(linePoints != "" && linePoints.length() > 0){
				String[]	linePointsStr	= linePoints.split(",");
				
				// Stop coordinates are parsed out of the station names by calCoordinate.
				double jdDest	= calCoordinate(recorder.getMidWalkStations().get(i), true);
				double wdDest	= calCoordinate(recorder.getMidWalkStations().get(i), false);
				double jdEnd	= calCoordinate(recorder.getMidStations().get(i + 1), true);
				double wdEnd	= calCoordinate(recorder.getMidStations().get(i + 1), false);
				
				// Both nearest-point searches start from the line's first point and only take
				// strict improvements, so on ties the earlier point is kept.
				double distStart	= RangeUtil.calculateDistance(Double.parseDouble(linePointsStr[0]), Double.parseDouble(linePointsStr[1]), jdDest, wdDest);
				double distEnd		= RangeUtil.calculateDistance(Double.parseDouble(linePointsStr[0]), Double.parseDouble(linePointsStr[1]), jdEnd, wdEnd);
				
				for(int j = 0; j < linePointsStr.length - 1; j += 2){

					//找位置
					if(distStart > RangeUtil.calculateDistance(Double.parseDouble(linePointsStr[j]), Double.parseDouble(linePointsStr[j + 1]), jdDest, wdDest)){
						// s holds the even longitude index of the point nearest the boarding stop
						// and e the odd latitude index of the point nearest the alighting stop, so
						// copying s..e yields whole pairs; e.g. nearest points 1 and 3 give s=2,
						// e=7.
						s	= j;
						distStart	= RangeUtil.calculateDistance(Double.parseDouble(linePointsStr[j]), Double.parseDouble(linePointsStr[j + 1]), jdDest, wdDest);
					}
					if(distEnd > RangeUtil.calculateDistance(Double.parseDouble(linePointsStr[j]), Double.parseDouble(linePointsStr[j + 1]), jdEnd, wdEnd)){
						e	= j + 1;
						distEnd	= RangeUtil.calculateDistance(Double.parseDouble(linePointsStr[j]), Double.parseDouble(linePointsStr[j + 1]), jdEnd, wdEnd);
					}
				}
				//点序列
				String	linePointsCal	= "";
				// When the nearest end point does not come after the nearest start point,
				// including when both stay at the first point, an empty string is stored.
				if(e > s){
					for(int k = s; k < e + 1; k++){
						linePointsCal = linePointsCal + linePointsStr[k] + ",";
					}
				}
				listLinesPoints.add(linePointsCal);
			}
		}
		return listLinesPoints;
	}
	
	//截取某个点的坐标
	public double calCoordinate(Station station, boolean isJd){
		double	j	= 0;
		double	w	= 0;
	
		if(isJd){
			// The name must end in "(lon,lat)": longitude lies between the last '(' and last ',',
			// latitude between the last ',' and last ')'; e.g. "Stop(117.3,31.8)" gives 117.3 or
			// 31.8, and other names make substring or parseDouble throw.
			j	= Double.parseDouble(station.getName().substring(station.getName().lastIndexOf("(") + 1, station.getName().lastIndexOf(",")).trim());
		}else{
			w	= Double.parseDouble(station.getName().substring(station.getName().lastIndexOf(",") + 1, station.getName().lastIndexOf(")")).trim());
		}

		return (isJd) ? j : w;
	}
	
	//少换乘方案
	public ArrayList<Recorder> lessTransfer(ArrayList<Recorder> busTransferL){
		//s个0换乘，t个1换乘
		int s = 0, t = 0;
		
		double temp	= 0;
		
		for(int i = 0; i < busTransferL.size(); i++){
			if(busTransferL.get(i).getExchangeTimes() == 0) s++;
			if(busTransferL.get(i).getExchangeTimes() == 1) t++;
			if(temp == 0 && busTransferL.get(i).getExchangeTimes() != 0) temp = busTransferL.get(i).getExpenseTime();
		}
		
		ArrayList<Recorder> busTransferLess = new ArrayList<Recorder>();

		// ts caps one-transfer plans at five, or at the list size if smaller, and tt caps
		// two-transfer plans at two.
		int	ts	= 5;
		int	tt	= 2;

		if(ts > busTransferL.size())	ts	= busTransferL.size();
		
		ArrayList<Recorder> busTransferLess1 = new ArrayList<Recorder>();
		
		//直达计算	
		for(int i = 0; i < busTransferL.size(); i++){
			// Every direct route is kept, whatever the caps.
			if(busTransferL.get(i).getExchangeTimes() == 0){
				busTransferLess.add(busTransferL.get(i));
			}
		}
		
		//换乘计算
		for(int i = 0; i < busTransferL.size(); i++){
			//1次换乘
			if(ts > 0 && busTransferL.get(i).getExchangeTimes() == 1){
				// Plans are taken in list order, so the earliest ones in the sorted result win.
				busTransferLess.add(busTransferL.get(i));
				ts--;
			}
			
			//2次换乘，最多2条
			if(ts > 0 && tt > 0 && busTransferL.get(i).getExchangeTimes() == 2){
				// Two-transfer plans are taken only while ts is still positive, so once five
				// one-transfer plans are found, later two-transfer plans are skipped; routes with
				// three or more transfers are never kept.
				busTransferLess1.add(busTransferL.get(i));
				tt--;
			}
		}
		
		// Two-transfer plans go after all one-transfer plans, whatever their position in the
		// input.
		busTransferLess.addAll(busTransferLess1);
		
		return busTransferLess;
	}
	
	//少步行方案
	public ArrayList<Recorder> lessWalk(ArrayList<Recorder> busTransferL){
		ArrayList<Recorder> busTransferLessWalk = new ArrayList<Recorder>();
		
		//取前n条记录
		int n1	= 7;
		

		
		if(n1 > busTransferL.size())	n1	= busTransferL.size();
		
		double lessWalk	= 0;
		
		//直达计算
		for(Recorder rec : busTransferL){
			if(rec.getExchangeTimes() == 0){
				busTransferLessWalk.add(rec);
			}
		}
		// After directs are added, n1 is capped at the number of non-direct routes; e.g. 10 routes
		// with 4 direct give min(7, 6) = 6 extra picks.
		if(n1 > busTransferL.size() - busTransferLessWalk.size())	n1	= busTransferL.size() - busTransferLessWalk.size();
		
		//换乘最短计算
		for(Recorder rec : busTransferL){
			if(n1 > 0){
				//寻找最短步行距离
				lessWalk	= 0;
				for(int j = 0; j < rec.getWalkDistances().size(); j++){
					lessWalk	+= rec.getWalkDistances().get(j);
				}

				//最少步行
				if(lessWalk == 0 && rec.getExchangeTimes() != 0){
					busTransferLessWalk.add(rec);
					n1--;
				}

			}

		}
		
		//换乘最短计算
		Recorder rec;
		//由本方案计算找出最少步行方案(1)
		while(n1 > 0){
			//寻找最短步行距离
			lessWalk = 0;
			// A fresh Recorder is the fallback pick if no unselected route remains.
			rec = new Recorder();
			for(int j = 0; j < busTransferL.size(); j++){
				// Membership uses contains, so it depends on Recorder equality, and each pass
				// rescans the whole list, making the loop quadratic.
				if(!busTransferLessWalk.contains(busTransferL.get(j))){
					double lessWalkT = 0;
					for(int k = 0; k < busTransferL.get(j).getWalkDistances().size(); k++){
						lessWalkT	+= busTransferL.get(j).getWalkDistances().get(k);
					}
					// A running minimum of 0 means nothing has been chosen yet, so the first
					// unselected route seeds it and any strictly smaller total replaces it.
					if(lessWalk == 0){
						lessWalk = lessWalkT;
						rec = busTransferL.get(j);
					}else if(lessWalk > lessWalkT){
						rec = busTransferL.get(j);
						lessWalk = lessWalkT;
					}
				}
			}
			
			// Each pass adds exactly one route, so after the zero-walk ones, routes come out in
			// increasing walk order.
			busTransferLessWalk.add(rec);
			n1--;
		}
		
		return busTransferLessWalk;
	}
	
	//较快捷方案
	public ArrayList<Recorder> moreQuick(ArrayList<Recorder> busTransferL){
		
		ArrayList<Recorder> busTransferMoreQuick = new ArrayList<Recorder>();
		
		//取前n条记录
		int n1	= 7;
		
		// n1 = min(7, list size) limits how many non-direct routes are added.
		if(n1 > busTransferL.size())	n1	= busTransferL.size();
		
		
		//直达计算
		for(int i = 0; i < busTransferL.size(); i++){
			if(busTransferL.get(i).getExchangeTimes() == 0){
				busTransferMoreQuick.add(busTransferL.get(i));
			}
		}
		
		//换乘计算
		for(int i = 0; i < busTransferL.size(); i++){
			// Non-direct routes are taken in the list's existing order, so which plans count as
			// quicker depends entirely on busTransferSearch's sort.
			if(n1 > 0 && busTransferL.get(i).getExchangeTimes() != 0){
				busTransferMoreQuick.add(busTransferL.get(i));
				n1--;
			}
		}
		
		return busTransferMoreQuick;
	}
	
	/**
	 * Demo driver that loads data from a fixed folder, times the load, search and selection steps,
	 * and prints each group.
	 */
	public static void main(String[] argvs)
	{
		Date da	= new Date();
		busTransferAPI busT	= new busTransferAPI();
		
		busT.busTransferInit(200, "D:/");					//文件路径
		
		System.out.println("******************************************************************");
		System.out.println("初始化完成，开始计算......");
		Date db	= new Date();
		long	init	= (db.getTime() - da.getTime());
		System.out.println("初始化花费时间：" + init + "毫秒");
		System.out.println("******************************************************************");
		
		// A limit of 0 here also sets the shared walkMaxDistance to 0.
		ArrayList<Recorder> result = busT.busTransferSearch(117.376434, 31.838365,	117.273144, 31.873559, 0); 

		//打印所有初始化方案
		for(Recorder r : result)
		{
			System.out.println("初步换乘方案---->" + r.toString());
		}
		Date dc	= new Date();
		long	filter	= (dc.getTime() - db.getTime());
		System.out.println("计算初步换乘方案花费时间：" + filter + "毫秒");
		
		//调用公共换乘方法

		busT.busTransferBest(result);
		db	= new Date();
		filter	= (db.getTime() - dc.getTime());
		System.out.println("拣选换乘方案花费时间：" + filter + "毫秒");
		
		ArrayList<Recorder> busTransferL1	= busT.lessTransfer(result);

		System.out.println("*****************************少换乘方案*****************************");
		
		for(Recorder recorder : busTransferL1)
		{
			System.out.println("少换乘方案---->" + recorder.toString());
		}
		
		ArrayList<Recorder> busTransferL2	= busT.lessWalk(result);
		System.out.println("*****************************少步行方案******************************");
		
		for(Recorder recorder : busTransferL2)
		{
			System.out.println("少步行方案---->" + recorder.toString());
		}
		
		ArrayList<Recorder> busTransferL3	= busT.moreQuick(result);
		System.out.println("*****************************较快捷方案******************************");

		
		for(Recorder recorder : busTransferL3)
		{
			System.out.println("较快捷方案---->" + recorder.toString());
		}
		
		
		//转乘列表
		List busTransferList	= busT.getBusTransfer(117.186689, 31.842036, 117.186589, 31.842036, 0);
		
		
		//收藏方案
		List busTransferFavorites	= busT.getTransferFavorites(117.191440, 31.842380, 117.200551, 31.768313, 0, 
				"2422", "香樟站", 
				"1592", "合工大新区", 
				"487,473,467,", "20路,604路,150路,");
		
		// Neither list built just above is printed; this marker line only ends the run.
		System.out.println("=");

	}

}
