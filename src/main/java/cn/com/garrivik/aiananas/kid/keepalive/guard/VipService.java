package cn.com.garrivik.aiananas.kid.keepalive.guard;

/**
 * Holds only a service type string, which stays null until assigned.
 */
public class VipService {
    public String service_type;
}
