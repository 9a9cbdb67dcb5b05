package com.zebra.test.constant;

public class Conf {
	public static final int RETRY_TIMES = 10000;
	public static final int HEATBEAT_TIME = 300000;
	public static final int HEATBEAT_FAILURE_TIMES = 3;
	public static final int CLEAN_TIME = 600000;
	public static final int CHECK_TIME = 5000;
	public static final int REP_TIMEOUT = 10000;
	public static final int DEFAULT_FAILTURETIMES = 3;
	/**
	 * Not final, so these two can be changed at run time.
	 */
	public static int MAXFRAME_LENGTH= 8*1024;
	public static int DEFAULT_BUFFERSIZE= 1024;
}
