// Stand-in for the Kingdee Cosmic platform's TimeService: handed to filter building, which asks it nothing here.
package kd.bos.service;

public class TimeService {
}
