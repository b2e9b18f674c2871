/*
 * Converts notice read statistics into an HWContentStatus with one HwMsgsEntity per inner list.
 * Gson first maps the payload to NoticeStaticInfo, whose statistical_infos is a list of lists of
 * per-receiver records. Each inner list is folded into its message id, a comma-joined list of the
 * receivers who have read it, and a comma-joined list of all its receivers. Unlike the other
 * parsers, nothing here is wrapped in a try block.
 */
package com.obteria.macyandlarry.api.parser;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.NoticeStaticInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.common.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeStaicParser implements Parser<HWContentStatus> {

    @Override
    public HWContentStatus parse(String data) throws DataParseError {
        TypeToken<NoticeStaticInfo> tt = new TypeToken<NoticeStaticInfo>() {
        };
        NoticeStaticInfo noticeStaticInfo = GsonUtil.fromJson(data, tt);
        List<List<NoticeStaticInfo.StatisticalInfosEntity>> statistical_infos = noticeStaticInfo.statistical_infos;
        // A null or empty outer list gives null rather than an empty status.
        if (null != statistical_infos && statistical_infos.size() > 0) {
            HWContentStatus status = new HWContentStatus();
            status.hw_msgs = new ArrayList<>();
            for (int i = 0; i < statistical_infos.size(); i++) {
                List<NoticeStaticInfo.StatisticalInfosEntity> statisticalInfos = statistical_infos.get(i);
                HWContentStatus.HwMsgsEntity hwMsgsEntity = new HWContentStatus.HwMsgsEntity();
                OUTTER_LABLE:
                {
                    StringBuilder stringBuilder = new StringBuilder();
                    StringBuilder stringBuilderAll = new StringBuilder();
                    for (int j = 0; j < statisticalInfos.size(); j++) {
                        NoticeStaticInfo.StatisticalInfosEntity statisticalInfosEntity = statisticalInfos.get(j);
                        if (j == 0) {
                            // The first record of each group supplies the message id; an empty
                            // group leaves it unset and both id strings empty.
                            hwMsgsEntity.message_id = statisticalInfosEntity.message_id;
                        }
                        // Only records whose is_read parses to 1 count as read.
                        if (StringUtil.parseInt(statisticalInfosEntity.is_read) == 1) {
                            stringBuilder.append(statisticalInfosEntity.receiver_id).append(",");
                        }
                        stringBuilderAll.append(statisticalInfosEntity.receiver_id).append(",");
                    }
                    String ret = stringBuilder.toString();
                    // Drops the single trailing comma the loop leaves: with receivers 7 and 9
                    // where only 7 has read, the builders hold 7, and 7,9, which become 7 and 7,9.
                    if (!TextUtils.isEmpty(ret) && ret.lastIndexOf(",") != -1)
                        ret = ret.substring(0, ret.length() - 1);
                    String retAll = stringBuilderAll.toString();
                    if (!TextUtils.isEmpty(retAll) && retAll.lastIndexOf(",") != -1)
                        retAll = retAll.substring(0, retAll.length() - 1);
                    // Read receivers go into parent_ids and all receivers into receiver_ids.
                    hwMsgsEntity.parent_ids = ret;
                    hwMsgsEntity.receiver_ids = retAll;
                    status.hw_msgs.add(hwMsgsEntity);
                }

            }
            return status;
        } else return null;


    }
}
