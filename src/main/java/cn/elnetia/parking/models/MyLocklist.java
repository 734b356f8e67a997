/*
 * Wraps a list of MyLock entries in one private result field.
 */
package cn.elnetia.parking.models;

import java.util.List;

public class MyLocklist{
 private List<MyLock> result;
 
}
