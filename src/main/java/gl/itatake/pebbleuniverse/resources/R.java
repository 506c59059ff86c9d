package gl.itatake.pebbleuniverse.resources;

//自動生成されるRファイルのスタブ
public final class R{
	private R(){}
	public static final class drawable{
		private drawable(){}
		public static final int app_icon = 0x7f060000;
		public static final int close = 0x7f060001;
		public static final int facebook_icon = 0x7f060015;
	}
	public static final class dimen{
		private dimen(){}
		public static final int text_size_xlarge = 0x7f050014;
	}
	public static final class array{
		private array(){}
		public static final int item_type_list = 0x7f010000;
	}
}
