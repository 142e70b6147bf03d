/*
 * Keeps the rates 44100, 22050 and 16000 and remembers the index last picked.
 */
package com.seldelia.handler;

public class SamplingTable {
	
	int[] defaultTable = {44100, 22050, 16000};	
	
	int maxSampleCount = 3;
	int curSampleIndex = 0;
	
	String model;
	
	public SamplingTable(String modelName){
		curSampleIndex = 0;		
		maxSampleCount = 3;	
		model = modelName;
	}
	
	public int getMaxSampleCount(){
		return maxSampleCount;
	}
	
	public int getCurLevelIndex(){
		return curSampleIndex;
	}
	
	/**
	 * The index is stored before the lookup, so an index outside 0 to 2 throws here and then again
	 * in GetCurrentTable.
	 */
	public int GetTable(int index) {
		curSampleIndex = index;
		return defaultTable[index];
	}
	
	public int GetCurrentTable() {
		return defaultTable[curSampleIndex];
	}

}
