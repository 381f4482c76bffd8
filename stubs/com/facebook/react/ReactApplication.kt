// Stand-in for React Native (see README, "Stand-ins"): an application that holds the React host.
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost
}
