/*
 * Bus-line pricing and timing over a line's ordered station list, where a trip's cost depends only
 * on how many stops lie between the two stations' indexes. GetExpenseFromS2S picks how to count
 * those stops from the run type. It then feeds that count to GetTimeByStationNum and
 * GetPriceByStationNum to build an Expense. Line starts the run and price types as Unknow, so both
 * must be set after construction or these methods throw.
 */
package com.alrenia.commons;

public class BusLine extends Line {

    public BusLine() {
        // Only the line type is fixed here; the run type and price type stay Unknow until set.
        this.setLineType(LineTypes.Bus);
    }

    @Override
    public int GetPriceByStationNum(int stationNum) {
        int result = 1;
        if (this.getPriceType() == PriceTypes.PayConst) {
            result = 1;
        } else if (this.getPriceType() == PriceTypes.PayByStations) {
            // Fares are tiered by stop count: 0 to 20 stops cost BusFee1, 21 to 40 cost BusFee2,
            // and 41 or more cost BusFee3, so 25 stops cost 2.
            if (stationNum < 21) {
                result = ConstVar.BusFee1;
            } else if (stationNum < 41) {
                result = ConstVar.BusFee2;
            } else {
                result = ConstVar.BusFee3;
            }
        } else {
            throw new RuntimeException("PriceType类型错误");
        }
        return result;
    }

    @Override
    public double GetTimeByStationNum(int stationNum) {
        // Ride time grows linearly with stops, so 4 stops at BusStop 3 give 12 minutes.
        return stationNum * ConstVar.BusStop;
    }

    @Override
    public Expense GetExpenseFromS2S(Station startStation, Station endStation) {
        Expense result;
        if (this.getLineRunType() == LineRunTypes.UpAndDown) {
            int startIndex = this.getStations().indexOf(startStation);
            int endIndex = this.getStations().indexOf(endStation);
            if ((startIndex < 0) || (endIndex < 0)) {
                throw new RuntimeException("需要找的站点不在该路径上");
            } else if (startIndex > endIndex) {
                throw new RuntimeException("无法达到该站点");
            } else {
                // Riding is forward only; the same station gives 0 stops, which still prices at
                // the lowest tier.
                int stationNum = endIndex - startIndex;
                result = new Expense(this.GetTimeByStationNum(stationNum), this.GetPriceByStationNum(stationNum));
            }
        } else if (this.getLineRunType() == LineRunTypes.Round) {
            int startIndex = this.getStations().indexOf(startStation);
            int endIndex = this.getStations().indexOf(endStation);
            if ((startIndex < 0) || (endIndex < 0)) {
                throw new RuntimeException("需要找的站点不在该路径上");
            } else {
                int stationNum;
                if (startIndex > endIndex) {
                    // The count wraps past the last station back to the first: with 10 stations,
                    // going from index 8 to index 2 counts 10 - 6 = 4 stops.
                    stationNum = this.getStations().size() - Math.abs(startIndex - endIndex);
                }
                else
                    stationNum = endIndex - startIndex;
                result = new Expense(this.GetTimeByStationNum(stationNum), this.GetPriceByStationNum(stationNum));
            }
        }
        else if (this.getLineRunType() == LineRunTypes.NotRound)
        {
            int startIndex = this.getStations().indexOf(startStation);
            int endIndex = this.getStations().indexOf(endStation);
            if ( (startIndex < 0) || (endIndex < 0))
                throw new RuntimeException("需要找的站点不在改路径上");
            else
            {
                int stationNum;
                // Either direction counts the absolute gap between the two indexes.
                if (startIndex > endIndex)
                    stationNum = startIndex - endIndex;
                else
                    stationNum = endIndex - startIndex;
                result = new Expense(this.GetTimeByStationNum(stationNum), this.GetPriceByStationNum(stationNum));
            }
        }
        else
        {
            throw new RuntimeException("Line类型错误");
        }
        return result;
    }

    @Override
    public boolean CanReach(Station startStation, Station endStation) {
        boolean result = true;
        int startIndex = this.getStations().indexOf(startStation);
        int endIndex = this.getStations().indexOf(endStation);
        // Reach is judged only from list positions: an end at index 0 or off the line, or a start
        // off the line, gives false.
        if ((startIndex > 0) && (endIndex > 0))    // 普调的起始现终点站,线路始末站不算.
        {
            // UpAndDown needs the end after the start, while Round and NotRound accept any order,
            // including the same station; Unknow gives false.
            if ((endIndex > startIndex) && (this.getLineRunType() == LineRunTypes.UpAndDown))
                result = true;
            else
                result = this.getLineRunType() != LineRunTypes.Unknow && this.getLineRunType() != LineRunTypes.UpAndDown;
        } else if ((startIndex == 0) && (endIndex > 0)) // 终点站包含在内
        {
            if ((endIndex > startIndex) && (this.getLineRunType() == LineRunTypes.UpAndDown))
                result = true;
            else
                result = this.getLineRunType() != LineRunTypes.Unknow && this.getLineRunType() != LineRunTypes.UpAndDown;
        } else
            result = false;

        return result;
    }
}
