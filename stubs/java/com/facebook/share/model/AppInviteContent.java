// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): only the members the app calls.
package com.facebook.share.model;

/**
 * No getters here, unlike the SDK's getApplinkUrl and getPreviewImageUrl.
 */
public final class AppInviteContent {
	private final String applinkUrl;
	private final String previewImageUrl;

	private AppInviteContent(Builder builder) {
		applinkUrl = builder.applinkUrl;
		previewImageUrl = builder.previewImageUrl;
	}

	public static final class Builder {
		private String applinkUrl;
		private String previewImageUrl;

		public Builder setApplinkUrl(String applinkUrl) {
			this.applinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			this.previewImageUrl = previewImageUrl;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(this);
		}
	}
}
