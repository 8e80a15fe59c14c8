/*
 * Sends ad tracking URLs for the events of one AdEntity: show, click, video begin, finish, fail
 * and buffers, deep-link begin, finish and error, skip, close, pause and resume. Most event
 * methods follow the same steps. They fetch the event's ReportData and pass checkState. Then they
 * either park it at state 2 because a prerequisite event is below state 4, or set state 3 and hand
 * its URLs to reportUrls, whose ReportCallBack sets state 4 and, for most events, notifies the
 * entity's OnEventState. Show gates click, video begin, video fail, skip, close, pause and resume;
 * video begin gates finish and buffers; click gates deep-link begin, which gates deep-link finish
 * and error.
 */
package com.draralio.sdk.ui.ad.report;

import android.text.TextUtils;
import android.view.View;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.Job;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.net.AdSubscriber;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.AdReportCallBack;
import com.draralio.sdk.ui.ad.ylad.entity.AdReportParams;
import com.draralio.sdk.ui.ad.ylad.report.BufferData;
import com.draralio.sdk.ui.ad.ylad.report.ReportData;
import com.draralio.sdk.ui.ad.ylad.view.AdContainerView;

import java.util.List;
import java.util.Map;

/**
 * Extends Request in order to call its request method for each URL, always with null as the second
 * argument.
 */
public class AdReport extends Request {

    private static AdReport mInstance;

    /**
     * Lazily creates the one shared instance; the second null check inside the lock stops a thread
     * that waited on the lock from building another.
     */
    public static AdReport getInstance() {
        if (mInstance == null) {
            synchronized (AdReport.class) {
                if (mInstance == null) {
                    mInstance = new AdReport();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an AdReport.
     */
    private AdReport() {
    }

    /**
     * Works only when rootView is an AdContainerView; any other view, or a state that checkState
     * rejects, leaves the show unsent and its state unchanged.
     */
    public void reportShowOld(final AdEntity adEntity, final View rootView) {
        if (adEntity == null) return;
        ReportData report = adEntity.getReportEvent().getShow();
        if (report == null) return;
        if (!checkState(report.getState(), false)) return;
        if (rootView instanceof AdContainerView) {
            // The size step and the report run later on the view's UI thread; reportAdShow checks
            // the state again, so if two posts were queued only the first sends, because it leaves
            // the state at 3.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    AdUtils.setSize(adEntity, (AdContainerView) rootView);
                    reportAdShow(adEntity);
                }
            });
        }
    }


    /**
     * 批量上报
     */
    @Deprecated
    public void reportUrls(List<String> urls, long currentMill, Map<String, String> header) {
        // Each URL goes out at once with the same currentMill, with no spacing, timeout or
        // completion callback.
        if (urls == null || urls.isEmpty()) return;
        for (String url : urls) {
            reportUrl(url, currentMill, header);
        }
    }


    /**
     * 单个上报
     */
    @Deprecated
    public void reportUrl(String url, long currentMill, Map<String, String> header) {
        if (TextUtils.isEmpty(url)) return;
        // Every _TIMESTAMP_ occurrence becomes the decimal currentMill, e.g. 1234 turns
        // t=_TIMESTAMP_ into t=1234.
        url = url.replace("_TIMESTAMP_", currentMill + "");
        // The subscriber's onError is empty, so a failed request leaves no record in this class.
        request(url, null, new AdSubscriber<Object>() {
            @Override
            public void onError(Throwable e) {

            }
        }, header);
    }

    /**
     * Show has no prerequisite and always passes isForce as false, so it sends only from state 0
     * or 2.
     */
    public void reportAdShow(final AdEntity entity) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getShow();
        if (data == null) return;
        if (!checkState(data.getState(), false)) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        // State 3 is set before any request, so a second call made while the first is in flight
        // fails checkState and does not resend.
        data.setState(3);
        FSLogcat.e("ADREPORT:", "SHOW-START:" + entity.getAdSlotId());
        // The 50 ms spacing staggers the show URLs: three URLs go out at 0, 50 and 100 ms; every
        // other event passes 0, so its URLs are all scheduled together.
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "SHOW-COMPLETE:" + entity.getAdSlotId());
                entity.getReportEvent().getOnEventState().onShowState(
                        data.getState()
                );
            }
        }, 50L, entity.getReportEvent().getHeader());
    }

    /**
     * With isForce true only a parked event at state 2 passes checkState, so a forced call resends
     * a held-back click but never starts a fresh one.
     */
    public void reportAdClick(final AdEntity entity, boolean isForce) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getClick();
        if (data == null) return;
        if (!checkState(data.getState(), isForce)) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        // State 1 lasts only until the branch below replaces it with 2 or 3 in the same call.
        data.setState(1);
        // A missing show record does not block the click; only a show that exists and is below
        // state 4 parks it at 2 for a later call to send.
        if (entity.getReportEvent().getShow() != null &&
                entity.getReportEvent().getShow().getState() < 4) {
            data.setState(2);
        } else {
            data.setState(3);
            FSLogcat.e("ADREPORT:", "CLICK-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    data.setState(4);
                    FSLogcat.e("ADREPORT:", "CLICK-COMPLETE:" + entity.getAdSlotId());
                    entity.getReportEvent().getOnEventState().onClickState(
                            data.getState()
                    );
                }
            }, 0, entity.getReportEvent().getHeader());
        }
    }

    public void reportVideoBegin(final AdEntity entity, boolean isForce) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getVideoBegin();
        if (data == null) return;
        if (!checkState(data.getState(), isForce)) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        // Video begin uses the same show gate as click, and its completion notifies
        // onVideoBeginState.
        if (entity.getReportEvent().getShow() != null &&
                entity.getReportEvent().getShow().getState() < 4) {
            data.setState(2);
        } else {
            data.setState(3);
            FSLogcat.e("ADREPORT:", "VIDEO-BEGIN-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    data.setState(4);
                    FSLogcat.e("ADREPORT:", "VIDEO-BEGIN-COMPLETE:" + entity.getAdSlotId());
                    entity.getReportEvent().getOnEventState().onVideoBeginState(
                            data.getState()
                    );
                }
            }, 0, entity.getReportEvent().getHeader());

        }
    }

    public void reportVideoFail(final AdEntity entity, boolean isForce) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getVideoFail();
        if (data == null) return;
        if (!checkState(data.getState(), isForce)) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        // Video fail is also parked while show is below 4, not while video begin is incomplete.
        if (entity.getReportEvent().getShow() != null &&
                entity.getReportEvent().getShow().getState() < 4) {
            data.setState(2);
        } else {
            data.setState(3);
            FSLogcat.e("ADREPORT:", "VIDEO-FAIL-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    data.setState(4);
                    FSLogcat.e("ADREPORT:", "VIDEO-FAIL-COMPLETE:" + entity.getAdSlotId());
                    entity.getReportEvent().getOnEventState().onVideoFailState(
                            data.getState()
                    );
                }
            }, 0, entity.getReportEvent().getHeader());
        }
    }

    public void reportVideoFinish(final AdEntity entity, boolean isForce) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getVideoFinish();
        // With no finish record, a new ReportData is stored already at state 4: later calls then
        // fail checkState, and reportVideoResume and reportVideoPause stop sending.
        if (data == null) {
            entity.getReportEvent().setVideoFinish(new ReportData());
            entity.getReportEvent().getVideoFinish().setState(4);
            return;
        }
        if (!checkState(data.getState(), isForce)) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        // Finish waits on video begin rather than show; a finish arriving before begin completes
        // is parked at 2.
        if (entity.getReportEvent().getVideoBegin() != null &&
                entity.getReportEvent().getVideoBegin().getState() < 4) {
            data.setState(2);
        } else {
            data.setState(3);
            FSLogcat.e("ADREPORT:", "VIDEO-FINISH-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    data.setState(4);
                    FSLogcat.e("ADREPORT:", "VIDEO-FINISH-COMPLETE:" + entity.getAdSlotId());
                    entity.getReportEvent().getOnEventState().onVideoFinishState(
                            data.getState()
                    );
                }
            }, 0, entity.getReportEvent().getHeader());
        }
    }

    public void reportDpBegin(final AdEntity entity, boolean isForce) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getDpBegin();
        if (data == null) return;
        if (!checkState(data.getState(), isForce)) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        // Deep-link begin is gated on the click reaching state 4, not on show.
        if (entity.getReportEvent().getClick() != null &&
                entity.getReportEvent().getClick().getState() < 4) {
            data.setState(2);
        } else {
            data.setState(3);
            FSLogcat.e("ADREPORT:", "DP-BEGIN-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    data.setState(4);
                    FSLogcat.e("ADREPORT:", "DP-BEGIN-COMPLETE:" + entity.getAdSlotId());
                    entity.getReportEvent().getOnEventState().onDpBeginState(
                            data.getState()
                    );
                }
            }, 0, entity.getReportEvent().getHeader());
        }
    }

    public void reportSkip(final AdEntity entity, boolean isForce) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getSkip();
        if (data == null) return;
        if (!checkState(data.getState(), isForce)) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        if (entity.getReportEvent().getShow() != null &&
                entity.getReportEvent().getShow().getState() < 4) {
            data.setState(2);
        } else {
            data.setState(3);
            FSLogcat.e("ADREPORT:", "SKIP-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    // Skip completion only sets state 4 and logs; no OnEventState method is
                    // called.
                    data.setState(4);
                    FSLogcat.e("ADREPORT:", "SKIP-COMPLETE:" + entity.getAdSlotId());
                }
            }, 0L, entity.getReportEvent().getHeader());
        }
    }

    public void reportClose(final AdEntity entity, boolean isForce) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getClose();
        if (data == null) return;
        if (!checkState(data.getState(), isForce)) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        if (entity.getReportEvent().getShow() != null &&
                entity.getReportEvent().getShow().getState() < 4) {
            data.setState(2);
        } else {
            data.setState(3);
            FSLogcat.e("ADREPORT:", "CLOSE-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    // As with skip, close completion reaches no OnEventState method.
                    data.setState(4);
                    FSLogcat.e("ADREPORT:", "CLOSE-COMPLETE:" + entity.getAdSlotId());
                }
            }, 0L, entity.getReportEvent().getHeader());
        }
    }

    public void reportVideoResume(final AdEntity entity) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getVideoResume();
        // Resume keeps no state of its own, so every call can send again until video finish is at
        // 2 or above.
        if (data == null) return;
        ReportData videoFinishData = entity.getReportEvent().getVideoFinish();
        if (videoFinishData != null && videoFinishData.getState() >= 2) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        // While show is below 4 this branch does nothing and records nothing, so that resume is
        // never reported later.
        if (entity.getReportEvent().getShow() != null &&
                entity.getReportEvent().getShow().getState() < 4) {
        } else {
            FSLogcat.e("ADREPORT:", "VIDEO-RESUME-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    FSLogcat.e("ADREPORT:", "VIDEO-RESUME-COMPLETE:" + entity.getAdSlotId());
                }
            }, 0L, entity.getReportEvent().getHeader());
        }
    }

    public void reportVideoPause(final AdEntity entity) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getVideoPause();
        if (data == null) return;
        ReportData videoFinishData = entity.getReportEvent().getVideoFinish();
        // Same rules as resume: no state of its own, stopped once finish reaches 2, and dropped
        // while show is incomplete.
        if (videoFinishData != null && videoFinishData.getState() >= 2) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        if (entity.getReportEvent().getShow() != null &&
                entity.getReportEvent().getShow().getState() < 4) {
        } else {
            FSLogcat.e("ADREPORT:", "VIDEO-PAUSE-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    FSLogcat.e("ADREPORT:", "VIDEO-PAUSE-COMPLETE:" + entity.getAdSlotId());
                }
            }, 0L, entity.getReportEvent().getHeader());
        }
    }

    public void reportVideoBuffer(final AdEntity entity, boolean isForce) {
        if (entity == null) return;
        final BufferData bufferData = entity.getReportEvent().getBuffer();
        if (bufferData == null) return;
        // Each buffer carries its own state, so one call can send several thresholds and skip
        // those already in flight or done.
        if (bufferData.getBuffers().isEmpty()) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        // currentMill is compared with each buffer time times 1000: a buffer at 5 qualifies once
        // currentMill exceeds 5000, e.g. at 6000.
        long videoPlayTime = adReportParams.currentMill;
        for (final BufferData.Buffer buffer : bufferData.getBuffers()) {
            // continue rather than return, so one rejected buffer does not stop the remaining
            // ones.
            if (!checkState(buffer.getState(), isForce)) continue;
            if (buffer.getTime() * 1000 < videoPlayTime) {
                buffer.setState(1);
                // Buffers wait on video begin; a parked buffer stays at 2 and is sent by the next
                // call that passes the time check.
                if (entity.getReportEvent().getVideoBegin() != null &&
                        entity.getReportEvent().getVideoBegin().getState() < 4) {
                    buffer.setState(2);
                } else {
                    buffer.setState(3);
                    FSLogcat.e("ADREPORT:", "BUFFER-START:" +
                            entity.getAdSlotId() + " -TIME:" + buffer.getTime());
                    reportUrls(buffer.getUrls(), adReportParams, new ReportCallBack() {
                        @Override
                        public void onComplete() {
                            buffer.setState(4);
                            FSLogcat.e("ADREPORT:", "BUFFER-COMPLETE:" +
                                    entity.getAdSlotId() + " -TIME:" + buffer.getTime());
                        }
                    }, 0, entity.getReportEvent().getHeader());
                }
            }
        }
    }

    public void reportDpFinish(final AdEntity entity, boolean isForce) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getDpFinish();
        if (data == null) return;
        if (!checkState(data.getState(), isForce)) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        // Deep-link finish waits for deep-link begin to reach state 4.
        if (entity.getReportEvent().getDpBegin() != null &&
                entity.getReportEvent().getDpBegin().getState() < 4) {
            data.setState(2);
        } else {
            data.setState(3);
            FSLogcat.e("ADREPORT:", "DP-FINISH-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    data.setState(4);
                    FSLogcat.e("ADREPORT:", "DP-FINISH-COMPLETE:" + entity.getAdSlotId());
                    entity.getReportEvent().getOnEventState().onDpFinishState(
                            data.getState()
                    );
                }
            }, 0, entity.getReportEvent().getHeader());
        }
    }

    public void reportDpError(final AdEntity entity, boolean isForce) {
        if (entity == null) return;
        final ReportData data = entity.getReportEvent().getDpError();
        if (data == null) return;
        if (!checkState(data.getState(), isForce)) return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        // Deep-link error uses the same deep-link begin gate as finish.
        if (entity.getReportEvent().getDpBegin() != null &&
                entity.getReportEvent().getDpBegin().getState() < 4) {
            data.setState(2);
        } else {
            data.setState(3);
            FSLogcat.e("ADREPORT:", "DP-ERROR-START:" + entity.getAdSlotId());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    data.setState(4);
                    FSLogcat.e("ADREPORT:", "DP-ERROR-COMPLETE:" + entity.getAdSlotId());
                    entity.getReportEvent().getOnEventState().onDpErrorState(
                            data.getState()
                    );
                }
            }, 0, entity.getReportEvent().getHeader());
        }
    }


    /**
     * Requests every URL after expanding it with adReportParams. callBack runs once: when
     * getAddIndex() equals urls.size(), when the last URL throws, or after 2 s, whichever is
     * first. A null or empty list calls callBack synchronously, so the event goes straight to
     * state 4.
     */
    public void reportUrls(final List<String> urls, final AdReportParams adReportParams, final ReportCallBack callBack, final long intervalMillis,
                           final Map<String, String> header) {
        if (urls == null || urls.isEmpty()) {
            callBack.onComplete();
            return;
        }
        // The timeout is scheduled before any request, so the event still completes if some
        // request never answers.
        Job job = YLCoroutineScope.instance.executeDelay(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                FSLogcat.e("ADREPORT:", "超时2s：");
                callBack.onComplete();
            }
        }, 2000);
        // One callback object is shared by every request in this batch; its getAddIndex() reaching
        // urls.size() is what completes the batch early.
        final AdReportCallBack adReportCallBack = new AdReportCallBack() {
            @Override
            public void onComplete() {
                // Not again once the timeout has completed the event.
                if (getAddIndex() == urls.size() && !job.isDone()) {
                    // Cancelling the pending timeout keeps it from calling callBack a second time.
                    job.cancel();
                    callBack.onComplete();
                }
            }
        };

        // Request i is delayed by i * intervalMillis: at 50 ms, index 40 is due at 2000 ms, the
        // same moment as the timeout, so later URLs still go out after the event has completed.
        for (int i = 0; i < urls.size(); i++) {
            final int finalI = i;
            YLCoroutineScope.instance.executeDelay(Dispatcher.MAIN, new Runnable() {
                @Override
                public void run() {
                    try {
                        String reportUrl = urls.get(finalI);
                        // Macros are filled from adReportParams into a local string; the list
                        // itself is left as it was.
                        reportUrl = AdUtils.processMacroUrl(reportUrl, adReportParams);
                        request(reportUrl, null, adReportCallBack, header);
                    } catch (Exception e) {
                        FSLogcat.e("ADREPORT:", "上报失败·····");
                        // Only a throw on the last index completes early; earlier failures leave
                        // completion to the count or the timeout.
                        if (finalI == (urls.size() - 1) && !job.isDone()) {
                            job.cancel();
                            callBack.onComplete();
                        }
                    }
                }
            }, i * intervalMillis);
        }
    }


    /**
     * 是否进入执行：未上报（非强制）或此前因前置事件未完成而被拦下时可执行
     */
    private boolean checkState(int state, boolean isForce) {
        // case 0 has no break: when not forced it falls through to case 2 and returns true, when
        // forced it returns false. States 1, 3, 4 and any other value return false, so in-flight
        // and finished events are not resent.
        switch (state) {
            case 0:
                if (isForce) return false;
            case 2:
                return true;
            default:
                return false;
        }
    }

}
