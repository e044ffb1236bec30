/*
 * Holds one time range's chart data and derives a total series by adding the run, walk and stroll
 * distances day by day.
 */
package com.solrara.groundmiles.graph.model;

import java.util.ArrayList;

public class BupaGraphData {

	private BupaGraphDataElement data;

	public BupaGraphDataElement getData() {
		return data;
	}

	public void setData(BupaGraphDataElement data) {
		this.data = data;
	}

	/**
	 * Builds one total item per run entry, matched by index. The walk and stroll lists must hold
	 * at least as many entries, or get throws IndexOutOfBoundsException; a null data or list
	 * throws NullPointerException. Day and goal come from the run entry only. Example: run 2.0,
	 * walk 1.5 and stroll 0.5 at the same index give a total of 4.0.
	 */
	public void calculateTotal(){
        // Calculate the total for the three types.
        ArrayList<BupaGraphDataElementItem> distanceRun = this.data.getDistanceRun();
        ArrayList<BupaGraphDataElementItem> distanceWalk = this.data.getDistanceWalk();
        ArrayList<BupaGraphDataElementItem> distanceStroll = this.data.getDistanceStroll();
        ArrayList<BupaGraphDataElementItem> distanceTotal = new ArrayList<BupaGraphDataElementItem>();
        for(int i = 0; i < distanceRun.size();  i = i + 1){
            //Prepare and add total element
            BupaGraphDataElementItem totalElement = new BupaGraphDataElementItem();
            totalElement.setDay(distanceRun.get(i).getDay());
            double totalDistance = distanceRun.get(i).getDistance() + distanceWalk.get(i).getDistance();
            totalDistance = totalDistance + distanceStroll.get(i).getDistance();
            totalElement.setDistance(totalDistance);
            totalElement.setGoal(distanceRun.get(i).getGoal());
            distanceTotal.add(totalElement);
        }
        this.data.setDistanceTotal(distanceTotal);
    }

}
