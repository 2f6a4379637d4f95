package galnofen.android.tapjoy;

public final class R {
	public static final class styleable {
		public static final int[] AdsAttrs = { 0x7f010051, 0x7f010052, 0x7f010053 };
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;

		public static final int[] LoadingImageView = { 0x7f0100e9, 0x7f0100ea, 0x7f0100eb };
		/**
		  <p>This symbol is the offset where the {@link galnofen.android.tapjoy.R.attr#circleCrop}
		  attribute's value can be found in the {@link #LoadingImageView} array.
		*/

		public static final int LoadingImageView_circleCrop = 2;
		/**
		  <p>This symbol is the offset where the {@link galnofen.android.tapjoy.R.attr#imageAspectRatio}
		  attribute's value can be found in the {@link #LoadingImageView} array.
		*/

		public static final int LoadingImageView_imageAspectRatio = 1;
		/**
		  <p>This symbol is the offset where the {@link galnofen.android.tapjoy.R.attr#imageAspectRatioAdjust}
		  attribute's value can be found in the {@link #LoadingImageView} array.
		*/

		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	}

	public static final class style {
		public static final int Theme_IAPTheme = 0x7f080124;
	}

	public static final class string {
		public static final int accept = 0x7f06005e;
		public static final int auth_google_play_services_client_facebook_display_name = 0x7f060064;
		public static final int auth_google_play_services_client_google_display_name = 0x7f060065;
		public static final int common_google_play_services_unknown_issue = 0x7f06003a;
		public static final int create_calendar_message = 0x7f06006a;
		public static final int create_calendar_title = 0x7f06006b;
		public static final int decline = 0x7f06006c;
		public static final int store_picture_message = 0x7f060083;
		public static final int store_picture_title = 0x7f060084;
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0c0003;
	}

	public static final class id {
		public static final int adjust_height = 0x7f0b0029;
		public static final int adjust_width = 0x7f0b002a;
		public static final int none = 0x7f0b0012;
	}

	public static final class attr {
		public static final int adSize = 0x7f010051;
		public static final int adSizes = 0x7f010052;
		public static final int adUnitId = 0x7f010053;
		public static final int circleCrop = 0x7f0100eb;
		public static final int imageAspectRatio = 0x7f0100ea;
		public static final int imageAspectRatioAdjust = 0x7f0100e9;
	}
}
