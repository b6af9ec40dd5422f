// Stand-in for the Kingdee Cosmic platform's UserService: handed to filter building, which asks it nothing here.
package kd.bos.servicehelper.user;

public class UserService {
}
