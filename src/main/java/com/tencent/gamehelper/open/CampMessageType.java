/*
 * Integer codes for the kinds of message content that can be shared, numbered 1 through 10 without
 * gaps.
 */
package com.tencent.gamehelper.open;

public interface CampMessageType {

    int TYPE_TEXT = 1;

    int TYPE_IMAGE = 2;

    int TYPE_VIDEO = 3;

    int TYPE_LINK = 4;
    //装备推荐
    int TYPE_EQUIP = 5;

    int CampMessageShareType_WedoTeam = 6;

    int TYPE_WZ_GAME_SHARE = 7;

    int TYPE_WZ_CARD_SHARE = 8;

    //开黑啦集结消息
    int TYPE_OS_TEAM = 9;
    //开黑啦群名片消息
    int TYPE_OS_CARD = 10;
}
