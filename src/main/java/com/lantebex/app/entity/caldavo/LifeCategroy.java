/*
 * Holds a life category's id, name, picture and description, with constructors that fill them at
 * once and get/set pairs that change them later.
 */
package com.lantebex.app.entity.caldavo;

public class LifeCategroy {
    /**
     * Fields have package access, so other classes in this package can read and write them
     * directly and bypass the setters.
     */
    int lifeCategoryId;
    String lifeCatrgoryName;
    String lifeCatrgoryPicture;
    String lifeCatrgorydescribe;

    /**
     * Leaves the id at 0 and all strings null.
     */
    public LifeCategroy(){};

    /**
     * Leaves lifeCategoryId at 0, so items built this way all share id 0 unless setLifeCategoryId
     * is called.
     */
    public LifeCategroy(String lifeCatrgoryName, String lifeCatrgoryPicture, String lifeCatrgorydescribe) {
        this.lifeCatrgoryName = lifeCatrgoryName;
        this.lifeCatrgoryPicture = lifeCatrgoryPicture;
        this.lifeCatrgorydescribe = lifeCatrgorydescribe;
    }

    public LifeCategroy(int lifeCategoryId, String lifeCatrgoryName, String lifeCatrgoryPicture, String lifeCatrgorydescribe) {
        this.lifeCategoryId = lifeCategoryId;
        this.lifeCatrgoryName = lifeCatrgoryName;
        this.lifeCatrgoryPicture = lifeCatrgoryPicture;
        this.lifeCatrgorydescribe = lifeCatrgorydescribe;
    }

    public int getLifeCategoryId() {
        return lifeCategoryId;
    }

    public void setLifeCategoryId(int lifeCategoryId) {
        this.lifeCategoryId = lifeCategoryId;
    }

    public String getLifeCatrgoryName() {
        return lifeCatrgoryName;
    }

    public void setLifeCatrgoryName(String lifeCatrgoryName) {
        this.lifeCatrgoryName = lifeCatrgoryName;
    }

    public String getLifeCatrgoryPicture() {
        return lifeCatrgoryPicture;
    }

    public void setLifeCatrgoryPicture(String lifeCatrgoryPicture) {
        this.lifeCatrgoryPicture = lifeCatrgoryPicture;
    }

    public String getLifeCatrgorydescribe() {
        return lifeCatrgorydescribe;
    }

    public void setLifeCatrgorydescribe(String lifeCatrgorydescribe) {
        this.lifeCatrgorydescribe = lifeCatrgorydescribe;
    }
}
