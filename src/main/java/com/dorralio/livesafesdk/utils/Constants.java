package com.dorralio.livesafesdk.utils;

/**
 * Base of the SDK's build settings (Configs).
 */
public class Constants {
}
