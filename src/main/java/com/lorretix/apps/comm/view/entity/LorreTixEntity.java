package com.lorretix.apps.comm.view.entity;

/**
 * 通用视图中列表条目的基类型
 */
public class LorreTixEntity {
}
