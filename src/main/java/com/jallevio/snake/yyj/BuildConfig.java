package com.jallevio.snake.yyj;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
