package com.mibetro.app.flutter;

public final class R {
  private R() {}
  public static final class layout {
    private layout() {}
    public static int flutter_fragment_page = 2131558826;
  }
  public static final class style {
    private style() {}
    public static int TranTheme_Translucente = 2131886664;
    public static int Theme_MyAppCompat = 2131886608;
  }
  public static final class id {
    private id() {}
    public static int fragment_stub = 2131362470;
  }
  public static final class xml {
    private xml() {}
    public static int flutter_image_picker_file_paths = 2132017154;
    public static int flutter_share_file_paths = 2132017155;
  }
}
