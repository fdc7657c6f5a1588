// Stand-in for PickTime's DateType (codbking, not served): which fields the DatePickDialog shows.
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMD,
    TYPE_YMDHM
}
