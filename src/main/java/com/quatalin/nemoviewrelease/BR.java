package com.quatalin.nemoviewrelease;

/**
    generated from DataBinder
    used when inflating layout via binding <layout> class.
 */
public class BR {
  /**
   * Generated binding ids. 0 (_all) refers to every bindable property; the others identify one
   * property each, so renumbering by hand would desynchronise the generated bindings.
   */
  public static final int _all = 0;

  public static final int campStatData1 = 1;

  public static final int campStatData2 = 2;

  public static final int loggerData = 3;

  public static final int nemoData = 4;

  public static final int pagerData = 5;

  public static final int viewModel = 6;
}
