package com.mivazo.citymine;

public class GlobalVariable {
	/** true when the order detail was opened from the order list (the resend buttons stay hidden). */
	public static boolean isFromList;
}
