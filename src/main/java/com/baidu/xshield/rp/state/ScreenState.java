package com.baidu.xshield.rp.state;

public final class ScreenState {

	// screen state: 1 = on, 2 = off, 0 = not known yet
	public static volatile int state = 0;

	// a periodic run came while the screen was off: reschedule when it turns on
	public static volatile boolean pending = false;
}
