/*
 * Discovery builds one of these per datagram: data is the payload decoded as UTF-8, and address is
 * the sender's IP as text.
 */
package cn.com.garrivik.broadcastdiscovery;

/**
 * One reply to a discovery request: its text and the address that sent it.
 */
public class DiscoveryData {
    public String data;
    public String address;

    public DiscoveryData(String data, String address) {
        this.data = data;
        this.address = address;
    }
}
