package com.d2002.commandstationinterface.dcc;

/**
 * DCC speed step modes
 */
public enum EDCCSpeedStepMode {
	/** 14 steps */
	STEP14,

	/** 27 steps */
	STEP27,
	
	/** 28 steps */
	STEP28,
	
	/** 128 steps */
	STEP128;
	
	/**
	 * get maximum speed step
	 * @return the maximum speed step
	 */
	public int getMaxStep(){
		switch(this){
		case STEP14: return 14;
		case STEP27: return 27;
		case STEP28: return 28;
		// STEP128, and any other value reaching the default branch, reports 126 rather than 128.
		default: return 126;
		}
	}
}
