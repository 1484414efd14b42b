@for i 1 4
$score64 players add T money $(i)
@endfor
