// Stand-in for the apps framework's image description: the names and URLs of one image.
package com.calnera.apps.common.util;

public class ImageManagerImageInfo {

    private String _imageName;
    private String _imageURL;
    private String _thumbnailURL;
    private boolean _show3dImage;
    private String _fileBaseName;
    private String _fileExtension;

    public String getImageName() {
        return _imageName;
    }

    public void setImageName(String imageName) {
        _imageName = imageName;
    }

    public void setImageURL(String imageURL) {
        _imageURL = imageURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        _thumbnailURL = thumbnailURL;
    }

    public void setShow3dImage(boolean show3dImage) {
        _show3dImage = show3dImage;
    }

    public void setFileBaseName(String fileBaseName) {
        _fileBaseName = fileBaseName;
    }

    public void setFileExtension(String fileExtension) {
        _fileExtension = fileExtension;
    }
}
