package com.meltenex.base.manage.qr.camera.open;

/**
 * Only two facings exist; callers choose between BACK and FRONT.
 */
public enum  CameraFacing {

  /**
   * Direction that requires camera of specific facing.
   */
  BACK,
  FRONT
}
