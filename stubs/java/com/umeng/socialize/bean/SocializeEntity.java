package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's entity, which no registry serves: names the share service
 * (its descriptor) that reports a result. The app only passes it through.
 */
public class SocializeEntity {
	private final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}

	@Override
	public String toString() {
		return mDescriptor;
	}
}
