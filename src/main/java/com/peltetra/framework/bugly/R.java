package com.peltetra.framework.bugly;

public final class R {
	private R() {
	}
	
	public static final class color {
		private color() {
		}

		public static int colorAccent = 2131034185;
		public static int colorPrimary = 2131034186;
		public static int colorPrimaryDark = 2131034187;
	}

	public static final class string {
		private string() {
		}

		public static int app_name = 2131689513;
	}
	public static final class style {
		private style() {
		}

		public static int AppTheme = 2131755014;
	}
}
