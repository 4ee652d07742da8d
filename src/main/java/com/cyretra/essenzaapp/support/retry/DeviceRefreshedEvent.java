/*
 * Field-less marker class whose type is its only information.
 */
package com.cyretra.essenzaapp.support.retry;

public class DeviceRefreshedEvent {
}
