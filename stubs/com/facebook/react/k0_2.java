// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** The React Native host: u() developer support, m() packages, j() JS module name, y() new architecture. */
public abstract class k0_2 {
  private final Application application;

  protected k0_2(Application application) {
    this.application = application;
  }

  public abstract boolean u();

  protected abstract List m();

  protected String j() {
    return "index.android";
  }

  protected boolean y() {
    return false;
  }

  /** The packages the host loads its native modules and view managers from. */
  public List<ReactPackage> getPackages() {
    return m();
  }
}
