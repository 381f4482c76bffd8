// Stand-in for React Native's autolinking list (see README, "Stand-ins"): nothing is autolinked in
// this repository, so the list starts empty and the app adds its own packages.
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;

public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
