package com.evvivex.statisticssdk.rangerssdk;

public final class R {
}
