/*
 * Stores one address entry with a type, a creation id and a lazily resolved display name. Names
 * are looked up through ContactNameResolver by address and cached once found.
 */
package im.gexin.talk.contact;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.name.ContactNameResolver;

/**
 * Recipient是用来存储用户 地址（address）信息的一个对象 
 * 
 */
public class Recipient {

    public Recipient() {

    }

    /**
     * Only this constructor draws createdAt from BasicDataManager.nextGroupMemberId(). The
     * no-argument one leaves it 0.
     */
    public Recipient(int type, String address) {
        createdAt = BasicDataManager.nextGroupMemberId();
        this.type = type;
        this.address = address;
    }

    private int type;

    private String address;
    
    private String name;

    private int createdAt;

    public int getCreatedAt() {
        return createdAt;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        // A failed lookup leaves name null, so the next call tries the resolver again while this
        // one returns "".
        if ( name == null ) {
                        
            name = ContactNameResolver.getInstance().getNameById( address );
            
        }
        return name == null ? "" : name;
    }

}
