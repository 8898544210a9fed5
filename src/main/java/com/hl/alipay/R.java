package com.hl.alipay;

public final class R {
	private R() {}
}
