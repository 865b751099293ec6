package cn.com.garrivik.abdatabase.model;

/**
 * A network plan as the server sends it; no field of it is read here.
 */
public class NetworkPlan {
}
