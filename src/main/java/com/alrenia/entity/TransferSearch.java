/*
 * Finds bus routes between two stations, or between two coordinate points, with zero, one or two
 * changes of line, and returns each plan as a Recorder. Coordinate queries first turn each point
 * into nearby station names through getRectangle, which scans the keys of
 * BusTransferOperate.stations, then run the chosen searches for every start/end station pair.
 * search0, search1 and search2 each append to a list the caller passes in and keep their own list
 * of line-name keys, so duplicates are dropped only within one call for one station pair. In every
 * plan, ride k of throughLines starts at midWalkStations[k] and ends at midStations[k+1], and both
 * station lists begin with the start and end with the destination.
 */
package com.alrenia.entity;

import com.alrenia.commons.BusStation;
import com.alrenia.commons.ChangeTypes;
import com.alrenia.commons.Line;
import com.alrenia.commons.Recorder;
import com.alrenia.commons.Station;
import com.alrenia.commons.TransferNumTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

    public final class TransferSearch {

        /**
         * 换乘查询
         * @param startStation 起点
         * @param endStation   终点
         * @param transferNum  乘车次数类型（未使用，总是查询直乘、一次换乘和二次换乘）
         * @param isOnlyBuildingTrain 为true时不查询，返回空集合；为false时查询公交方案
         * @return 换乘方案
         */
        public static ArrayList<Recorder> Search(Station startStation, Station endStation, TransferNumTypes transferNum, boolean isOnlyBuildingTrain) {
            // Results are appended in the order direct, one change, two changes, so the list comes
            // grouped by number of changes; with isOnlyBuildingTrain true it is returned empty.
            ArrayList<Recorder> rList = new ArrayList<Recorder>();
            if (!isOnlyBuildingTrain)
            {
                search0(startStation, endStation, rList);
                search1(startStation, endStation, rList);
                search2(startStation, endStation, rList);
            }
            return rList;
        }  
        
        /**
          * 得到用户所输入坐标点周围的公交站点
          * @param jd  传入经度
          * @param wd  传入纬度
          * @param distance  半径
          * @return 公交站点
          */
        public static List getRectangle(double jd, double wd, double distance)
        {
        	List list = new ArrayList();
        	// Keys are expected in the form name(lon,lat): longitude lies between the last '(' and
        	// the last ',', and latitude between the last ',' and the last ')'. A name that
        	// contains those characters still parses from its end, but a key without them makes
        	// substring or parseDouble throw.
        	Object obj[] = BusTransferOperate.stations.keySet().toArray();
    		for(int i =0;i<obj.length;i++){
    			String name = obj[i].toString();
    			double jt = Double.parseDouble(name.substring(
    					name.lastIndexOf("(")+1, name.lastIndexOf(",")).trim());
    			double wt = Double.parseDouble(name.substring(
    					name.lastIndexOf(",")+1, name.lastIndexOf(")")).trim());
    			// The test is a box, not a circle, and its bounds are exclusive: the half-width is
    			// 0.00104*distance/100 in longitude and 0.00090*distance/100 in latitude. For
    			// distance 300 this gives ±0.00312 and ±0.0027 around the point.
    			if(jt>jd-0.00104*distance/100&&
    				   jt<0.00104*distance/100+jd&&
    				   wt>wd-0.00090*distance/100&&
    				   wt<0.00090*distance/100+wd){
    				list.add(name);
    			}else{
    				continue;
    			}
    		}
        	
        	// Returns the full key strings, which callers resolve with GetStation, in the key
        	// set's iteration order.
        	return list;
        }

        /**
         * 通过经纬度查询换乘信息
         * @param jdSrc   起点经度
         * @param wdSrc   起点纬度
         * @param jdDest  终点经度
         * @param wdDest  终点纬度
         * @param distance  半径，为0时从300开始逐步扩大查找范围
         * @param transferNum  乘车次数类型
         * @return 换乘方案
         */
    
        public  static ArrayList<Recorder> SearchByCoordinate(double jdSrc,double wdSrc,double jdDest,double wdDest,double distance,TransferNumTypes transferNum){
        	List startList = new ArrayList();
        	List endList = new ArrayList();
        	
        	// With distance 0 the radius grows through 300, 400, … 1000 over eight passes. Each
        	// side is searched again only while its list is still empty, so it keeps the first
        	// radius that yields any station. If nothing lies within 1000, that side stays empty
        	// and no plans are returned.
        	if(distance==0){
        		for(int i = 0;i<8;i++){
        			if(startList.size()==0){
        				startList = getRectangle(jdSrc, wdSrc, i*100+300);
        			}
            		if(endList.size()==0){
            			endList = getRectangle(jdDest, wdDest, i*100+300);
            		}
        		}
        	}else{
        		startList = getRectangle(jdSrc, wdSrc, distance);
        		endList = getRectangle(jdDest, wdDest, distance);
        	}
        	
        	ArrayList<Recorder>rList = new ArrayList<Recorder>();
        	// Every start candidate is paired with every end candidate, so n start and m end
        	// stations give n*m searches. Equal line combinations from different pairs are not
        	// merged, because each search call keeps its own key list.
        	for(int i=0;i<startList.size();i++){	
          	   Station startStation = BusTransferOperate.GetStation(startList.get(i).toString());
        	   // Stores the user's query point on the start station object; the end station gets
        	   // the destination point in the same way below.
        	   startStation.setTempJd(jdSrc);
        	   startStation.setTempWd(wdSrc);
        	   for(int j=0;j<endList.size();j++){
        		   Station endStation = BusTransferOperate.GetStation(endList.get(j).toString());
        		   endStation.setTempJd(jdDest);
        		   endStation.setTempWd(wdDest);
        		   // transferNum values 0, 1 and 2 run only the matching search, 3 runs all three
        		   // in ascending order, and any other value adds nothing.
        		   if (transferNum.getValue() == 2){
        			   search2(startStation, endStation, rList);
        		   }
        		   if(transferNum.getValue() == 1)
        		   {
        			   search1(startStation, endStation, rList);
        		   }
        		   if(transferNum.getValue() == 0)
        		   {
        			   search0(startStation, endStation, rList);
        		   }
        		   if(transferNum.getValue() == 3)
        		   {
        			   search0(startStation, endStation, rList);
        			   search1(startStation, endStation, rList);
        			   search2(startStation, endStation, rList);
        		   }	  
        	   }
           }
        	return rList;
        }
        
    	/**
    	 * Name-based variant for a single pair: both names are resolved with GetStation and
    	 * dispatched on transferNum in the same way as SearchByCoordinate.
    	 */
    	public static ArrayList<Recorder> Search(String start,String end,TransferNumTypes transferNum){
    			Station startStation = BusTransferOperate.GetStation(start);
    			Station endStation = BusTransferOperate.GetStation(end);
    			ArrayList<Recorder> rList = new ArrayList<Recorder>();
    			if (transferNum.getValue() == 2){
     			   search2(startStation, endStation, rList);
     		   }
     		   if(transferNum.getValue() == 1)
     		   {
     			   search1(startStation, endStation, rList);
     		   }
     		   if(transferNum.getValue() == 0)
     		   {
     			   search0(startStation, endStation, rList);
     		   }
     		   if(transferNum.getValue() == 3)
     		   {
     			   search0(startStation, endStation, rList);
     			   search1(startStation, endStation, rList);
     			   search2(startStation, endStation, rList);
    			}
    			return rList;
    	}
    
    	    /**
    	     * 查找二次换乘方案
    	     * @param startStation  传入起点站
    	     * @param endStation    传入终点站
    	     * @param rList         二次换乘方案集合
    	     */
        private static void search2(Station startStation, Station endStation, ArrayList<Recorder> rList) {
            // Holds the 'startLine;midLine;endLine' keys already recorded in this call, so only
            // the first pair of change points found for each line triple is kept.
            ArrayList<String> thirtLine = new ArrayList<String>();
           
            // Plan shape: ride a start line from startStation to station2, walk to st2 among its
            // points, ride midLine from st2 to st1, walk to station1, then ride an end line to
            // endStation. station1 is found backwards from the end line and station2 forwards from
            // the start line.
            for (Map.Entry<String, Line> endLine : endStation.getLines().entrySet()) {
                ArrayList<Station> sList1 = endLine.getValue().getStations();
                for(int i=0;i<sList1.size();i++){
                    // Only stations before endStation on the end line can be where the rider
                    // boards it; if endStation is not in the list, indexOf returns -1 and no
                    // station passes.
                    if(sList1.indexOf(endStation)>i){
                        Station station1 = sList1.get(i);
                        List ls = station1.getPoints();
                        for(int tt = 0;tt < ls.size();tt++){
                            // getPoints returns names, and each is resolved through GetStation to
                            // a station the rider may walk to from station1.
                            Station st1 = BusTransferOperate.GetStation(ls.get(tt).toString());
                            for (Map.Entry<String, Line> startLine : startStation.getLines().entrySet()) {                              
                                ArrayList<Station> sList2 = startLine.getValue().getStations();                               
                                    for(int j=0;j<sList2.size();j++){                                
                                         // Only stations after startStation on the start line can
                                         // be where the rider leaves it; if startStation is
                                         // missing, indexOf is -1 and every station qualifies.
                                         if(sList2.indexOf(startStation)<j){
                                            Station station2 = sList2.get(j);
                                            List list2= station2.getPoints();
                                             for(int t = 0;t<list2.size();t++){
                                                 
    	                                      Station st2 = BusTransferOperate.GetStation(list2.get(t).toString());
    	                                      // 中间线路需从起点线路的换乘站到达终点线路的换乘站
    	                                      for (Map.Entry<String, Line> midLine : st1.getLines().entrySet()) {
    	                                          
    	                                              // The middle line must run from st2 to st1, and none
    	                                              // of the four change stations may equal the
    	                                              // journey's start or end, which rules out plans that
    	                                              // collapse into fewer rides.
    	                                              if (midLine.getValue().CanReach(st2, st1)
    	                                                      &&(!startStation.equals(station2))&&(!startStation.equals(st2))&&(!startStation.equals(st1))&&(!startStation.equals(station1))
    	                                                      &&(!endStation.equals(station2))&&(!endStation.equals(st2))&&(!endStation.equals(st1))&&(!endStation.equals(station1))){
    	                                               	Recorder recorder = new Recorder(startStation, endStation);
    	                                               	// These containment checks run against the lists of
    	                                               	// the Recorder built just above, before any station
    	                                               	// is added to it.
    	                                               	if((!recorder.getMidStations().contains(station2))&&(!recorder.getMidWalkStations().contains(station1))&&(!recorder.getMidStations().contains(st1))&&(!recorder.getMidWalkStations().contains(st2))){
    	                                                      String line = startLine.getValue().getName() + ";" + midLine.getValue().getName() + ";" + endLine.getValue().getName();
    	                                                      // The middle line must differ from both outer lines by name
    	                                                      // without the direction suffix; the outer two may share one.
    	                                                      if ((!thirtLine.contains(line))
    	                                                              && (!startLine.getValue().getName().split(",")[0].equals(midLine.getValue().getName().split(",")[0]))
    	                                                              && (!endLine.getValue().getName().split(",")[0].equals(midLine.getValue().getName().split(",")[0]))) {
    	                                                          // Lists are filled in travel order: ride 0 goes
    	                                                          // startStation→station2, ride 1 st2→st1, ride 2
    	                                                          // station1→endStation, matching throughLines in the
    	                                                          // same order.
    	                                                          thirtLine.add(line);
    	                                                          recorder.getMidWalkStations().add(startStation);
    	                                                          recorder.getMidWalkStations().add(st2);
    	                                                          recorder.getMidWalkStations().add(station1);
    	                                                          recorder.getMidWalkStations().add(endStation);
    	                                                          recorder.getMidStations().add(startStation);
    	                                                          recorder.getMidStations().add(station2);
    	                                                          recorder.getMidStations().add(st1);
    	                                                          recorder.getMidStations().add(endStation);                                                     
    	                                                          recorder.getThroughLines().add(startLine.getValue());
    	                                                          recorder.getThroughLines().add(midLine.getValue());
    	                                                          recorder.getThroughLines().add(endLine.getValue());
    	                                                          recorder.setExchangeTimes(2);
    	                                                          rList.add(recorder);                                     
    	                                                      }
    	                                                  }                                                  
    	                                          	}
    	                                      }
    	                                 }
                                         }
                                    }
                            }
                        }
                        
        			}
        		}
           }
        }
    
        /**
         * One-transfer search: ride a start line to a later station, walk to st1 from its points,
         * then take an end line for which CanReach(st1, endStation) holds. Only the first plan per
         * "startLine;endLine" pair is kept, and the two lines must differ by name without the direction
         * suffix (the part before the comma).
         */
        private static void search1(Station startStation, Station endStation, ArrayList<Recorder> rList) {
            // Holds the 'startLine;endLine' keys recorded in this call only.
            ArrayList<String> secondLine = new ArrayList<String>();
            for (Map.Entry<String, Line> startLine : startStation.getLines().entrySet()) {
                        ArrayList<Station> sList1 = startLine.getValue().getStations();                       
                        for(int i=0;i<sList1.size();i++){
                            // station is where the rider leaves the start line; only stations
                            // after startStation qualify, and every station does if startStation
                            // is missing from the list (indexOf -1).
                            if(sList1.indexOf(startStation)<i){
                                Station station = sList1.get(i);
                                List list = station.getPoints();
                                for(int j = 0;j<list.size();j++){
                                	Station st1 = BusTransferOperate.GetStation(list.get(j).toString());                                  	
	                                for (Map.Entry<String, Line> endLine : endStation.getLines().entrySet()) {                                     
	                                    // The end line must run from the walked-to station st1 to
	                                    // endStation. The test is made for each of endStation's
	                                    // lines, so several end lines can yield plans from the
	                                    // same st1.
	                                    if (endLine.getValue().CanReach(st1, endStation)) {
	                                        Recorder recorder = new Recorder(startStation, endStation);                                       
	                                        // Checked against the new Recorder's lists before
	                                        // anything is added.
	                                        if((!recorder.getMidStations().contains(station))&&(!recorder.getMidWalkStations().contains(st1))){
	                                            String line = startLine.getValue().getName() + ";" + endLine.getValue().getName();
	                                            // Example: for '5,up' and '5,down' both prefixes are
	                                            // '5', so the pair is rejected; '5,up' with '7,down'
	                                            // is kept if its key is new.
	                                            if (!secondLine.contains(line) && !startLine.getValue().getName().split(",")[0].equals(endLine.getValue().getName().split(",")[0])) {
	                                                secondLine.add(line);
	                                                // Layout matches search2: ride 0 goes
	                                                // startStation→station, and ride 1 goes
	                                                // st1→endStation.
	                                                recorder.getMidWalkStations().add(startStation);
	                                                recorder.getMidWalkStations().add(st1);
	                                                recorder.getMidWalkStations().add(endStation);
	                                                recorder.getMidStations().add(startStation);
	                                                recorder.getMidStations().add(station);
	                                                recorder.getMidStations().add(endStation);
	                                                recorder.getThroughLines().add(startLine.getValue());
	                                                recorder.getThroughLines().add(endLine.getValue());
	                                                recorder.setExchangeTimes(1);
	                                                rList.add(recorder);                                  
	                                            }
	                                        }                                                  
	                                    }
                                	}
                                }
                            }
                        }
              }
        }
    
    
        /**
         * Direct plans are built from every line at startStation for which CanReach(startStation,
         * endStation) holds, one plan per full line name. Because the direction suffix is kept in
         * the key, '5,up' and '5,down' can both produce plans.
         */
        private static void search0(Station startStation, Station endStation, ArrayList<Recorder> rList) {
            ArrayList<String> directLine = new ArrayList<String>();
            for (Map.Entry<String, Line> line : startStation.getLines().entrySet()) {
               
                if (line.getValue().CanReach(startStation, endStation)) {
                    Recorder recorder = new Recorder(startStation, endStation);
                    String lineStr = line.getValue().getName();
                    if (!directLine.contains(lineStr)) {
                        directLine.add(lineStr);
                        recorder.getMidStations().add(startStation);
                        recorder.getThroughLines().add(line.getValue());
                        recorder.getMidStations().add(endStation);
                        recorder.getMidWalkStations().add(startStation);
                        recorder.getMidWalkStations().add(endStation);
                        recorder.setExchangeTimes(0);
                        rList.add(recorder);
                    }
                }
            }
        }
    
        /**
         * Accepts only stations whose runtime class is exactly BusStation, compared by Class
         * identity, so a subclass or a mixed pair throws RuntimeException; otherwise the result is
         * always Bus2Bus.
         */
        private static ChangeTypes GetChangeType(Station start, Station end) {
            Class<?> classStart = start.getClass();
            Class<?> classEnd = end.getClass();
            Class<?> classBus = BusStation.class;
            if (classStart != classBus || classStart != classEnd) {
                throw new RuntimeException("GetChangeType函数异常");
            }
            return ChangeTypes.Bus2Bus;
        }
}
