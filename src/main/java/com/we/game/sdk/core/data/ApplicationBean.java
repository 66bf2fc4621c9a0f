/*
 * Holds the SDK name and the proxy Application class name that SDKTools reads from a JSON asset.
 * WeGameApplication uses the class name to create its proxy by reflection.
 */
package com.we.game.sdk.core.data;

/**
 * 
 * Application 的具体数据
 * 
 */
public class ApplicationBean
{
  private String mSdkName;
  private String mApplicationClassName;

  public String getSdkName() {
    return mSdkName;
  }

  public String getApplicationClassName() {
    return mApplicationClassName;
  }

  /**
   * Both fields are set only here; either may be "" when its JSON key is missing.
   */
  public ApplicationBean(String sdkName, String applicationName) {
    this.mSdkName = sdkName;
    this.mApplicationClassName = applicationName;
  }

  @Override
  public String toString() {
    return "ApplicationBean[mSdkName=" + this.mSdkName + " mApplicationClassName=" + this.mApplicationClassName + "]";
  }
}
