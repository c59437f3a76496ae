/*
 * Value object for a numeric network kind. Only kind is set by the constructor, so subtype stays 0
 * and extraInfo stays null.
 */
package com.qihoo.gamehome.network.apn;

public class NetworkType {
	
    private int kind;
    private int subtype;
    private String extraInfo;

    public NetworkType(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Two instances are equal when extraInfo (compared null-safely), subtype and kind all match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NetworkType other = (NetworkType) obj;
        if (extraInfo == null) {
            if (other.extraInfo != null)
                return false;
        } else if (!extraInfo.equals(other.extraInfo))
            return false;
        if (subtype != other.subtype)
            return false;
        if (kind != other.kind)
            return false;
        return true;
    }

    /**
     * Folds the same three fields with prime 31, so equal instances always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((extraInfo == null) ? 0 : extraInfo.hashCode());
        result = prime * result + subtype;
        result = prime * result + kind;
        return result;
    }
}
