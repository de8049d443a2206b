/*
 * Holds keys, domains and mini program settings as public string fields.
 */
package com.pelvabex.cloud.mobile.entity;

public class ConfigEntity {
    public String umengKey;
    public String rongCloudKey;
    public String apiDomain;
    public String h5Domain;
    public String miniProgramOriginId;
    public String miniProgramType;
}
