/*
 * Marks the Runnable types that IdleManager runs as idle detectors.
 */
package com.baidu.common.sys.idel;

interface IIdleDetector extends Runnable {
}
