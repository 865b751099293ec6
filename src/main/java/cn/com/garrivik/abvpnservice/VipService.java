package cn.com.garrivik.abvpnservice;

/**
 * Holds only a service type string, which stays null until assigned.
 */
public class VipService {
    public String service_type;
}
